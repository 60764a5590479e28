package com.melmelin.joyphotos.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Typefaces loaded from assets, each file read once and kept for the life of the process.
 */
public class Typefaces {
    private static final String TAG = "Typefaces";

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    /**
     * Returns null when the asset cannot be read.
     */
    public static Typeface get(Context c, String assetPath) {
        // The check and the create run under one lock, so each asset is read once even with
        // several threads.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    // A failure is not cached, so the next call for the same path tries again.
                    Typeface t = Typeface.createFromAsset(c.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
