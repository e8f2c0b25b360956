/*
 * Stores icon rows in the 'icons' table of app_icons.db, converting bitmaps to PNG bytes scaled to
 * the icon_image_size dimension and decoding them back. toContentValues calls zoomBitmap, which
 * encodes the input once so it can read its size cheaply and decode a subsampled copy, hands that
 * copy to createScaledBitmap, and then encodes the result. The bitmap given to toContentValues is
 * always recycled along the way, so callers must not use it afterward.
 */
package com.talletia.gamemode.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talletia.gamemode.R;

import java.io.ByteArrayOutputStream;

public class IconDatabase extends SqliteCacheTable {
    /**
     * Static, so every instance shares the size set by the most recently constructed one.
     */
    private static int iconSize;

    public IconDatabase(Context context) {
        super(context, "app_icons.db", 1, "icons");
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_image_size);
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        // lastUpdated and version default to 0 and are never set by toContentValues.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS icons (componentName TEXT NOT NULL, profileId INTEGER NOT NULL, lastUpdated INTEGER NOT NULL DEFAULT 0, version INTEGER NOT NULL DEFAULT 0, icon BLOB, label TEXT, PRIMARY KEY (componentName, profileId) );");
    }

    public ContentValues toContentValues(Bitmap bitmap, String label) {
        ContentValues values = new ContentValues();
        // A null from scaling or encoding is stored as a null icon.
        values.put("icon", compressToBytes(zoomBitmap(bitmap, iconSize)));
        values.put("label", label);
        return values;
    }

    public Bitmap decodeBitmap(Cursor c, int iconIndex, BitmapFactory.Options opts) {
        // A null blob throws on data.length and is caught, giving null; bytes that do not decode
        // also give null.
        byte[] data = c.getBlob(iconIndex);
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] compressToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e("GameIconDB", "flatten Bitmap is null!");
            return null;
        }
        // The initial capacity assumes 4 raw bytes per pixel, e.g. 48x48 gives 9216; it is only a
        // sizing hint for the stream.
        int size = (bitmap.getWidth() * bitmap.getHeight()) * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return out.toByteArray();
        } catch (Exception e) {
            Log.e("GameIconDB", "flatten Bitmap flush error.");
            return null;
        } finally {
            try {
                out.close();
            } catch (Exception e) {
                Log.e("GameIconDB", "flatten Bitmap close error.");
            }
            if (bitmap != null) {
                // Runs on success too, so the bitmap passed in cannot be used after this returns.
                bitmap.recycle();
            }
        }
    }

    private Bitmap zoomBitmap(Bitmap src, int scaleSize) {
        byte[] data = compressToBytes(src);
        if (data == null || data.length == 0) {
            Log.e("GameIconDB", " zoomImg byte data is 0 !");
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            opts.inJustDecodeBounds = false;
            opts.inMutable = true;
            // Integer ratio of widths: 192 wide with scaleSize 48 gives 4, 120 gives 2, 72 gives
            // 1; a scaleSize of 0 throws ArithmeticException, which the catch turns into null.
            opts.inSampleSize = opts.outWidth / scaleSize;
            if (opts.inSampleSize >= 2) {
                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                // The decoder may round the sample factor down, so a decoded width other than
                // scaleSize is rescaled.
                return (bmp == null || bmp.getWidth() == scaleSize)
                        ? bmp
                        : createScaledBitmap(bmp, scaleSize, true);
            } else {
                // Factors below 2 decode at full size and leave the whole resize to
                // createScaledBitmap.
                opts.inSampleSize = 1;
                return createScaledBitmap(
                        BitmapFactory.decodeByteArray(data, 0, data.length, opts),
                        scaleSize,
                        false);
            }
        } catch (Exception exp) {
            Log.e("GameIconDB", " zoomImg exception!" + exp.toString());
            return null;
        }
    }

    /**
     * Scales so the shorter side equals originalSize; both sides keep the ratio from the shorter
     * side. The input is recycled unless returned as is.
     */
    public static Bitmap createScaledBitmap(
            Bitmap unscaledBitmap, int originalSize, boolean isRecycle) {
        if (unscaledBitmap == null) {
            return null;
        }
        int mSmallestSide =
                Math.min(unscaledBitmap.getWidth(), unscaledBitmap.getHeight());
        if (mSmallestSide == originalSize) {
            return unscaledBitmap;
        }
        // Example: 100x200 with originalSize 48 has smallest side 100 and factor 0.48, giving
        // round(48) = 48 wide and (int) 96 = 96 high.
        float mScaleFactorConverted =
                ((float) originalSize) / ((float) mSmallestSide);
        int scaledHeight =
                unscaledBitmap.getHeight() == unscaledBitmap.getWidth()
                        ? originalSize
                        : (int)
                                (((float) unscaledBitmap.getHeight()) * mScaleFactorConverted);
        try {
            Bitmap scaledBitmap =
                    Bitmap.createScaledBitmap(unscaledBitmap,
                            Math.round(unscaledBitmap.getWidth() * mScaleFactorConverted), scaledHeight, true);
            return scaledBitmap;
        } finally {
            if (unscaledBitmap != null) {
                unscaledBitmap.recycle();
            }
        }
    }
}
