/*
 * Runs as an unbound, started service that takes a Baidu location fix and uploads it with the
 * device IMEI and the user code. onStartCommand registers on the event bus and starts a
 * LocationClient. onReceiveLocation stores each fix, calls method_sendlocation for GPS, network
 * and offline fixes, then stops the client. method_sendlocation broadcasts the fix on
 * "tag_location_home" and uploads it through MHandler, retrying via a shared Runnable. A code 0
 * reply or an "exit" event stops the service, and onDestroy cancels any pending retry.
 */
package com.beltevan.meipobang.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.SystemUtil;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LocationService extends Service implements BDLocationListener {

    private static String TAG = "LocationService";

    /**
     * Created anew on every onStartCommand and stopped both after each received fix and in
     * onDestroy.
     */
    public LocationClient mLocationClient = null;

    /**
     * Latest fix from onReceiveLocation; every retry re-sends this stored value rather than asking
     * for a new one.
     */
    private BDLocation location;

    /**
     * Created on the service's main thread and used only for delayed retries, which onDestroy
     * removes.
     */
    private Handler handler = new Handler();

    private SharedPreferences sp;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "oncreate");
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand");

        sp = getSharedPreferences("base_share", MODE_PRIVATE);

        // The registration is what lets the "exit" subscriber below reach this service; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

        // 声明LocationClient类
        mLocationClient = new LocationClient(getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(this);

        initLocation();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化百度定位
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy
                //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        );

        // Requests Baidu's bd09ll coordinates, so the lng and lat uploaded later are in that
        // system.
        option.setCoorType("bd09ll");
        //可选，默认gcj02，设置返回的定位结果坐标系

        int span = 1000;
        // A 1000 ms span would repeat requests, but onReceiveLocation stops the client after its
        // first callback, so each start yields one fix.
        option.setScanSpan(span);
        //可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的

        option.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要

        option.setOpenGps(true);
        //可选，默认false,设置是否使用gps

        option.setLocationNotify(true);
        //可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        //可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(true);
        //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
        //可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死

        option.SetIgnoreCacheException(false);
        //可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);
        //可选，默认false，设置是否需要过滤GPS仿真结果，默认需要

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public void method_sendlocation() {

        // Posted on every call, retries included, and before the user-code check, so listeners get
        // the fix even when no one is logged in.
        EventBus.getDefault().post(location,"tag_location_home");
        Logger.i(TAG, "method_sendlocation");
        // With no user code yet, the upload waits and retries every 5 s with the same fix until a
        // code appears or the service stops.
        if (CommParam.getInstance().getUid() == null) {
            handler.postDelayed(runnable, 5000);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("device_type", "1"); //设备类型
        params.put("device_number", SystemUtil.getIMEI(LocationService.this)); //设备号码
        // location must be non-null here; onReceiveLocation sets it before its first call to this
        // method.
        params.put("lng", location.getLongitude());//经度
        params.put("lat", location.getLatitude());//纬度
        params.put("location_address", location.getCity());//位置描述
        params.put("ucode", CommParam.getInstance().getUid());
        new MHandler(this, APIConfig.location, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override public void returnMessage(Message message) {
                switch (message.what) {
                    // On code 0 the location is cached and the service stops itself; its teardown
                    // stops retries, the bus registration and the client.
                    case 0:
                        CommParam.getInstance().setLocation(location);

                        stopSelf();
                        break;
                    // Result 10006 retries the upload after 2 s; any other result schedules
                    // nothing and leaves the service running.
                    case 10006:
                        handler.postDelayed(runnable, 2000);
                        break;
                }
            }
        });
    }

    /**
     * One shared instance, so the single removeCallbacks in onDestroy cancels whichever retry is
     * pending.
     */
    private Runnable runnable = new Runnable() {
        @Override public void run() {
            method_sendlocation();
        }
    };

    @Override public void onDestroy() {
        Logger.i(TAG, "onDestroy");
        // Pending retries are removed first, so none can run after the bus registration and the
        // client are gone.
        handler.removeCallbacks(runnable);
        EventBus.getDefault().unregister(this);
        mLocationClient.stop();
        super.onDestroy();
    }

    /**
     * The "exit" event stops the service the same way a successful upload does.
     */
    @Subscriber(tag = "exit") private void csuicideMyself(String msg) {
        Logger.i(TAG, "csuicideMyself");
        stopSelf();
    }

    @Override public void onReceiveLocation(BDLocation location) {
        this.location = location;
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        // GPS, network and offline fixes trigger an upload; only the first two add an address to
        // the log.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            method_sendlocation();

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            method_sendlocation();
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            method_sendlocation();
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            // These error types only show a toast; nothing here asks for another fix.
            Toast.makeText(this, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因", Toast.LENGTH_SHORT).show();

        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            Toast.makeText(this, "网络不同导致定位失败，请检查网络是否通畅", Toast.LENGTH_SHORT).show();

        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            Toast.makeText(this, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机", Toast.LENGTH_SHORT).show();

        }

        Logger.i(TAG, sb.toString());
        // Reached on every result type, including errors, so a failed fix leaves the service idle
        // until it is stopped or started again.
        mLocationClient.stop();
    }
}
