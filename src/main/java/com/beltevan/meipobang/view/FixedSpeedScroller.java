package com.beltevan.meipobang.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller，替换 ViewPager 的 mScroller 控制翻页动画速度
 */
public class FixedSpeedScroller extends Scroller {
    private int mDuration = 300;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored; every scroll takes mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // This overload is overridden as well, because the one without a duration would otherwise
        // use the default.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
