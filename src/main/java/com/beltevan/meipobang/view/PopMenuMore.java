package com.beltevan.meipobang.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.meipobang.R;

/**
 * "更多"筛选面板：各条件的值(点击交给调用者)，以及重置、完成
 */
public class PopMenuMore extends PopupWindow {
    /**
     * reset() clears these views and setOnclicklistener wires them. A new condition needs its id
     * added here.
     */
    private static final int[] VALUE_IDS = {R.id.tv_height, R.id.tv_stature, R.id.tv_degree, R.id.tv_career,
            R.id.tv_marital_status, R.id.tv_house, R.id.tv_car, R.id.tv_monthly_profit};

    public PopMenuMore(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_menu_more, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * One listener serves every value view, reset and finish, so the caller tells them apart by
     * view id.
     */
    public void setOnclicklistener(View.OnClickListener listener) {
        for (int id : VALUE_IDS) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
        getContentView().findViewById(R.id.tv_reset).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_finish).setOnClickListener(listener);
    }

    /** 各条件清空,显示提示"不限" */
    public void reset() {
        // Only the value views are cleared; the reset and finish labels keep their text.
        for (int id : VALUE_IDS) {
            ((TextView) getContentView().findViewById(id)).setText("");
        }
    }
}
