package com.beltevan.meipobang.util;

import android.content.Context;
import android.widget.EditText;

public class AppUtils {

    /** 输入内容的字节长度(汉字等非ASCII字符算2)是否在 min 到 max 之间 */
    public static boolean checkbyteLength(Context context, EditText editText, int max, int min) {
        String text = editText.getText().toString();
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            // "ab中" counts 1+1+2 = 4. Both bounds are inclusive.
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length >= min && length <= max;
    }
}
