/*
 * Shows one address on a Baidu map. Coordinates come from the intent and are resolved by a reverse
 * geocode; the listener then places a marker, centres the map and opens an info window with the
 * address text. The SDK must be initialized before the layout holding the MapView is inflated. The
 * MapView is resumed, paused and destroyed together with the activity.
 */
package com.beltevan.meipobang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.util.Logger;

public class BaiduMapViewActivity extends BaseActivity {


    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private String addrs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDKInitializer runs before setContentView because the layout contains a MapView, which
        // needs the SDK ready when it is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_baidu_mapview);
        mMapView = (MapView) findViewById(R.id.bmapView);
        tv_title.setText("地址");
        iniData();
    }

    /**
     * Anchor point of the info window. Each coordinate falls back to the device location held by
     * CommParam.
     */
    private double lng, lat;

    private void iniData() {
        Intent rec = getIntent();
        addrs = rec.getStringExtra("data");

        // A missing extra makes parseDouble throw a NullPointerException, and text such as "abc"
        // throws a NumberFormatException. Both end as 0, and 0 then means use the current
        // location, so an exact 0.0 coordinate is replaced too.
        try {
            lat = Double.parseDouble(rec.getStringExtra("lat"));
        } catch (Exception e) {
            lat = 0;
        }
        if (lat == 0) {
            lat = CommParam.getInstance().getLocation().getLatitude();
        }
        try {
            lng = Double.parseDouble(rec.getStringExtra("lng"));
        } catch (Exception e) {
            lng = 0;
        }
        if (lng == 0) {
            lng = CommParam.getInstance().getLocation().getLongitude();
        }
        //初始化地图
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 初始化搜索Module

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        // 反Geo搜索
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lng)));

    }

    private GeoCoder mSearch;
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }


        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            // Clears earlier overlays so only one marker remains, then marks and centres on the
            // location the geocoder returned.
            mBaiduMap.clear();
            mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.mipmap.location)));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
            // When the caller passed a label, the window shows it with the geocoded address in
            // brackets on a second line, as "label\n(address)"; otherwise it shows the address
            // alone.
            if (addrs != null && !addrs.equals(""))
                popWindows(addrs + "\n(" + result.getAddress() + ")");
            else
                popWindows(result.getAddress());
        }
    };


    // 弹出InfoWindow
    private void popWindows(String text) {
        Logger.i("BaiduMap", "popWindows");
        TextView textView = new TextView(this);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.location_pop);
        int distance = (int) getResources().getDimension(R.dimen.distance_10);


        // The padding is one distance_10 on the left, top and right and twice that at the bottom.
        textView.setPadding(distance, distance, distance, distance * 2);

        textView.setAlpha(0.9f);
        // 定义用于显示该InfoWindow的坐标点
        LatLng pt = new LatLng(lat, lng);
        // 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
        InfoWindow mInfoWindow = new InfoWindow(textView, pt, -60);
        // 显示InfoWindow
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView must follow the activity's lifecycle, and is destroyed after super.onDestroy
        // returns; the geocoder is released with it.
        mMapView.onDestroy();
        mSearch.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
