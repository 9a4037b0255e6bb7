package com.beltevan.meipobang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条，触摸时回调当前字母并在 TextView 中显示
 */
public class SideBar extends View {
    /**
     * The order of this array is the drawing order and the index that touches map to. The first
     * entry stands for the hot cities.
     */
    public static String[] b = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnTouchingLetterChangedListener listener;
    private TextView mTextDialog;
    /**
     * -1 means no entry is highlighted.
     */
    private int choose = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This is integer division. A 540 px height with 27 entries gives 20 px per row; any
        // remainder is left empty at the bottom.
        int singleHeight = getHeight() / b.length;
        // The text size is the smaller of 70% of the row height and 40% of the width.
        paint.setTextSize(Math.min(singleHeight * 0.7f, getWidth() * 0.4f));
        for (int i = 0; i < b.length; i++) {
            paint.setColor(i == choose ? Color.RED : Color.GRAY);
            float x = getWidth() / 2f - paint.measureText(b[i]) / 2f;
            // The baseline sits 20% of a row above the row's bottom. With 20 px rows, entry 0
            // draws at y 16.
            canvas.drawText(b[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With a 540 px height, y 100 maps to entry 5 ("E"). A y just above the top truncates to
        // 0, and a y at or past the bottom gives 27, which is skipped.
        int c = (int) (event.getY() / getHeight() * b.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < b.length) {
            choose = c;
            if (listener != null) {
                listener.onTouchingLetterChanged(b[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(b[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Every event is consumed, so this view gets the whole gesture, including the UP that
        // hides the dialog.
        return true;
    }
}
