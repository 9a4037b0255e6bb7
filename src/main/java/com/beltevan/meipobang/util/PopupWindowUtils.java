/*
 * Keeps one full-screen popup whose content is a single stretched image, held in static fields
 * shared across the app. createPopupWindow must run before setImage or setOnclickListten, because
 * both act on the image view it creates.
 */
package com.beltevan.meipobang.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

public class PopupWindowUtils {

    private static PopupWindow mPopupWindow;
    private static ImageView imageView;

    private PopupWindowUtils() {
    }

    public static PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    /** 清除popuwindow实例，强制刷新 */
    public static void clean() {
        // Only the popup is dropped; the image view stays until the next create.
        mPopupWindow = null;
    }

    public static void createPopupWindow(Context context, int imgId) {
        imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(imgId);
        PopupWindow popupWindow = new PopupWindow(imageView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable together with outside-touchable lets a tap outside or the back key
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        mPopupWindow = popupWindow;
    }

    public static void setImage(int imgId) {
        imageView.setImageResource(imgId);
    }

    public static void setOnclickListten(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }
}
