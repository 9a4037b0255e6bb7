package com.beltevan.meipobang.util;

import android.content.Context;

public class Sys {

    /**
     * Rounds exactly as SystemUtil.dip2px does.
     */
    public static int Dp2Px(Context context, float dp) {
        return SystemUtil.dip2px(context, dp);
    }
}
