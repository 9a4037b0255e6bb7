// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout (no tiles) that shows the markers and info window of its BaiduMap around its centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The plain view has no renderer to pause, resume or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
