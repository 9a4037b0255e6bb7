// Stand-in for the Baidu map SDK's GeoCoder: answers on the main thread with the address from the system property meipobang.location.address (default in 广州市).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Drops the listener, so an answer not yet delivered goes nowhere. */
    public void destroy() {
        listener = null;
    }

    /**
     * Returns nothing; the SDK returns whether the request went out.
     */
    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location,
                System.getProperty("meipobang.location.address", "广东省广州市越秀区府前路1号"));
        handler.post(new Runnable() {
            @Override public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
    }
}
