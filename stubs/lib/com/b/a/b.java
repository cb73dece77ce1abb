// Stand-in for the obfuscated analytics service class com.b.a.b, which no registry serves:
// onResume marks a page start and onPause a page end. This version only logs the page name.
package com.b.a;

import android.content.Context;
import android.util.Log;

public class b {

    private static final String TAG = "analytics";

    private b() {
    }

    /** Page start, called from onResume. */
    public static void onResume(Context context) {
        Log.i(TAG, "page start: " + pageName(context));
    }

    /** Page end, called from onPause. */
    public static void onPause(Context context) {
        Log.i(TAG, "page end: " + pageName(context));
    }

    private static String pageName(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
