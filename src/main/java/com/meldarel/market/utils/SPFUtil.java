/*
 * Reads and writes one private preferences file named by a constant, fetching it from the given
 * context on every call.
 */
package com.meldarel.market.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldarel.market.config.Constants;

/**
 * 应用唯一的 SharedPreferences 文件（Constants.SHARE_PREFERENCES_NAME）的读写。
 */
public class SPFUtil {

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(Constants.SHARE_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call starts a new editor, so writing several values in one batch needs a single editor
     * from here.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /**
     * A missing key reads as an empty string here, and as false in getBoolean.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String def) {
        return getSharedPreferences(context).getString(key, def);
    }

    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void setString(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread, and its boolean result is ignored.
        getEditor(context).putString(key, value).commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }
}
