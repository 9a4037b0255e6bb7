package com.beltevan.meipobang.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.util.Collection;
import java.util.Map;

public class Common {

    public static void tip(Context context, String msg) {
        tip(context, msg, Toast.LENGTH_SHORT);
    }

    public static void tip(Context context, String msg, int duration) {
        // A Toast must be shown from a thread with a Looper, normally the main thread.
        Toast.makeText(context, msg, duration).show();
    }

    // null、空字符串、空集合都算空
    public static boolean empty(Object o) {
        if (o == null) return true;
        // Whitespace-only text counts as empty. Arrays and other types never count as empty.
        if (o instanceof String) return ((String) o).trim().length() == 0;
        if (o instanceof Collection) return ((Collection) o).isEmpty();
        if (o instanceof Map) return ((Map) o).isEmpty();
        return false;
    }

    public static boolean isSDcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDFilePath() {
        // Ends with "/" so a file name can be appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/meipobang/";
    }
}
