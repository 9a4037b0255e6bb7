/*
 * Hides the soft keyboard for the window that holds the given EditText.
 */
package com.beltevan.meipobang.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具类
 */
public class KeyBoardutils {
	// 关闭
    public static void closeKeyBoard(Context context, EditText edittext) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 adds no restriction, so the keyboard is hidden however it was shown.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);  

    }  
     
}
