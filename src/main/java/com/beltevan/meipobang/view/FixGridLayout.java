package com.beltevan.meipobang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子控件按固定格子大小从左到右排列，一行放不下就换行
 */
public class FixGridLayout extends ViewGroup {
    private int mCellWidth;
    private int mCellHeight;

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmCellWidth(int w) {
        mCellWidth = w;
        requestLayout();
    }

    public void setmCellHeight(int h) {
        mCellHeight = h;
        requestLayout();
    }

    private int columns(int width) {
        // At least one column, and a cell width of 0 is treated as 1 to avoid dividing by zero;
        // e.g. width 500, padding 10+10, cell 160 gives 480/160 = 3.
        return Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / Math.max(1, mCellWidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped here and in onLayout alike, so counting and placement
            // agree.
            if (child.getVisibility() == GONE) continue;
            child.measure(cellWidthSpec, cellHeightSpec);
            count++;
        }
        int cols = columns(width);
        // Rounds up: 7 children in 3 columns need 3 rows.
        int rows = (count + cols - 1) / cols;
        // The width is the spec size in any measure mode.
        setMeasuredDimension(width, rows * mCellHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns(r - l);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int left = getPaddingLeft() + (index % cols) * mCellWidth;
            int top = getPaddingTop() + (index / cols) * mCellHeight;
            child.layout(left, top, left + mCellWidth, top + mCellHeight);
            index++;
        }
    }
}
