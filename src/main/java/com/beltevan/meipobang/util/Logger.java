package com.beltevan.meipobang.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    /**
     * Each method passes tag and message straight to android.util.Log.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
