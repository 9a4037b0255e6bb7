// Stand-in for the Baidu map SDK's BaiduMap: puts the markers and info window it is given on its MapView.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private InfoWindow infoWindow;

    BaiduMap(MapView view) {
        this.view = view;
    }

    // The plain view draws no tiles, so every map type looks the same.
    public void setMapType(int mapType) {
    }

    /** Removes every marker and the info window. */
    public void clear() {
        infoWindow = null;
        view.removeAllViews();
    }

    /**
     * Returns nothing here, unlike the SDK, which returns the Overlay it added.
     */
    public void addOverlay(MarkerOptions marker) {
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(marker.icon.resId);
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    // Markers sit at the view's centre, so a new centre changes nothing.
    public void setMapStatus(MapStatusUpdate update) {
    }

    /** Shows one info window at a time, above the centre by its y offset. */
    public void showInfoWindow(InfoWindow window) {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = window;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.bottomMargin = -2 * window.yOffset;
        view.addView(window.view, lp);
    }
}
