/*
 * Writes info logs under one tag; a null message becomes the text null.
 */
package com.meldarel.market.utils;

import android.util.Log;

public class MLog {

    private static final String TAG = "market";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
