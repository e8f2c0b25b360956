/*
 * Lazily builds one ICU transliterator chain, Han to Latin and then Latin to ASCII, and runs each
 * trimmed label through it. The singleton getter and the conversion are both synchronized, so one
 * shared instance serves one call at a time. A label that transliterates to nothing also gives
 * "#"; if the chain can't be built or fails, the trimmed label comes back unchanged.
 */
package com.talletia.gamemode.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;
import android.util.Log;

/**
 * Romanises a label for sorting: Chinese characters become pinyin, ASCII stays; an empty label
 * gives "#".
 */
public class PinyinHelper {
    private static PinyinHelper sInstance;
    private Transliterator transliterator;

    public static synchronized PinyinHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PinyinHelper();
        }
        return sInstance;
    }

    public synchronized String toPinyin(String text) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) {
            return "#";
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            String result = transliterator.transliterate(text.trim());
            return result.isEmpty() ? "#" : result;
        } catch (Exception e) {
            Log.e("PinyinHelper", "toPinyin error, e = " + e);
            return text.trim();
        }
    }
}
