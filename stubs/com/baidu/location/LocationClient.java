// Stand-in for the Baidu location SDK's LocationClient: a device whose fix comes from the system properties meipobang.location.lat/lng/city/address (default: 广州市).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Delivers a fix on the main thread, then again every scan span (>= 1000 ms) until stop(). */
    public void start() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stop() {
        handler.removeCallbacks(fix);
    }

    private final Runnable fix = new Runnable() {
        @Override public void run() {
            BDLocation location = readSetting();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    private BDLocation readSetting() {
        double lat = Double.parseDouble(System.getProperty("meipobang.location.lat", "23.135336"));
        double lng = Double.parseDouble(System.getProperty("meipobang.location.lng", "113.270793"));
        String city = null, addr = null;
        if (option.needAddress) {
            city = System.getProperty("meipobang.location.city", "广州市");
            addr = System.getProperty("meipobang.location.address", "广东省广州市越秀区府前路1号");
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return new BDLocation(BDLocation.TypeNetWorkLocation, time, lat, lng, city, addr);
    }
}
