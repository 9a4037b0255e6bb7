package com.beltevan.meipobang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，布尔值按布尔保存，其余按字符串保存
 */
public class SPUtils {
    public static final String FILE_NAME = "sp_data";

    /**
     * Everything except Boolean is stored as a string, so an Integer comes back as a String.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The type of defaultValue chooses the getter, so it must match how the key was stored or
        // the getter throws ClassCastException.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, String.valueOf(defaultValue));
    }
}
