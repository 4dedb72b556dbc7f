package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Places SDK's Places: only remembers that it was initialized; Google's place
 * search is not rebuilt.
 */
public class Places {

    private static boolean initialized;

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
