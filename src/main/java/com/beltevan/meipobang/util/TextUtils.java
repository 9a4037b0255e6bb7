package com.beltevan.meipobang.util;

import android.widget.EditText;

/**
 * 字符串工具类
 */
public class TextUtils {

    /** null 显示为空串 */
    public static String setStringArgument(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** 去掉 list/json 的 toString 中的括号、引号和空格，如 "[a, b]" -> "a,b" */
    public static String handleString(String s) {
        // Spaces inside values are removed too, so "[a b]" becomes "ab".
        return s.replace("[", "").replace("]", "").replace("{", "").replace("}", "")
                .replace("\"", "").replace(" ", "");
    }

    /** 光标移到末尾 */
    public static void moveToLast(EditText editText) {
        // The selection index is the text length, which is the position after the last character.
        editText.setSelection(editText.getText().length());
    }
}
