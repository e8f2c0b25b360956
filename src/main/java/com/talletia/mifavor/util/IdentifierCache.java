/*
 * Resolves id names to resource ids in the "android" package and keeps each result in one static
 * map shared by all callers. findViewByName uses getIdentifier and returns null for unknown names.
 */
package com.talletia.mifavor.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

/**
 * Cache of identifiers
 */
public class IdentifierCache {
    /** Intern buffer for resource IDs */
    private static HashMap<String, Integer> idCache = new HashMap<String, Integer>();

    public static View findViewByName(Activity activity, String name) {
        int id = getIdentifier(activity, name);
        if (id > 0) {
            return activity.findViewById(id);
        }
        return null;
    }
    
    public static int getIdentifier(Context context, String name) {
        // Cached names are answered even with a null context, and a cached 0 means the name was
        // already looked up and not found.
        if (idCache.containsKey(name)) {
        	return idCache.get(name);
        }
        if (context == null) {
            // A null context returns 0 without caching, so a later call with a context still looks
            // the name up.
            return 0;
        }
        String pkg = "android";
        int id = context.getResources().getIdentifier(name, "id", pkg);
        idCache.put(name, id);
        Log.d("Identifiers", "add " + name + " to buffer.");
        return id;
    }
}
