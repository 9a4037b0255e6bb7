/*
 * Shows a city picker: a list of cities read from the local t_city table, a hot-city list built
 * from a string array, and a letter sidebar for jumping through the list. onCreate builds the
 * adapter in initData and then starts AnalysisData, which queries the table off the UI thread. If
 * that query comes back empty, method_area fetches the list over HTTP, shows it, and rewrites the
 * table in a background thread so later opens can use the local copy. Results leave through
 * EventBus: the located city is posted under a tag chosen by the ishome extra, and a selected city
 * becomes the activity result.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.CityAdapter;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.City;
import com.beltevan.meipobang.entity.CityBean;
import com.beltevan.meipobang.db.CityDaoImpl;
import com.beltevan.meipobang.db.DBUtil;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.view.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_city)
public class CityActivity extends BaseActivity {
    @ViewInject(R.id.dialog)
    private TextView dialog;
    @ViewInject(R.id.sidrbar)
    private SideBar sideBar;
    @ViewInject(R.id.tv_locationcity)
    private TextView tv_locationcity;
    @ViewInject(R.id.lv_data)
    private ListView lv_data;

    CityAdapter adapter;
    private CityDaoImpl siteDao;
    /**
     * Set from the ishome extra in onCreate; onLocationClick and rec_selectCity use it to decide
     * which event tags they post to.
     */
    boolean isfrom_home = false;
    /**
     * AnalysisData replaces this list wholesale with the database query result. The adapter
     * receives rows by clear-and-addAll on adapter.getData(), not through this reference.
     */
    private List<City> cities = new ArrayList<>();
    private List<City> hotcitys = new ArrayList<>();

    @Event(R.id.tv_locationcity)
    private void onLocationClick(View v) {
        // With no location fix yet, the screen stays open and only a locating tip is shown.
        if (CommParam.getInstance().getLocation() != null) {
            if (isfrom_home)
                EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location_home");
            else
                EventBus.getDefault().post(CommParam.getInstance().getLocation(), "tag_location");
            finish();
        } else
            Common.tip(this, "定位中...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("选择城市");
        siteDao = new CityDaoImpl(this);
        if (getIntent().hasExtra("ishome")) {
            isfrom_home = getIntent().getBooleanExtra("ishome", false);
        }
        // initData must run first because it creates the adapter that AnalysisData.onPostExecute
        // and the sidebar listener write to.
        initData();
        new AnalysisData().execute("");
    }

    private void initData() {
        List<String> hotcitynames = Arrays.asList(getResources().getStringArray(R.array.hotcitynames));
        for (String name : hotcitynames) {
            City city = new City();
            city.setCity_name(name);
            hotcitys.add(city);
        }

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if ("热门".equals(s))
                    lv_data.setSelection(0);
                else {
                    int position = adapter.getPositionForSection(s);
                    // getPositionForSection returns -1 for a letter with no city, and in that case
                    // the list stays where it is.
                    if (position != -1) {
                        lv_data.setSelection(position);
                    }
                }
            }
        });
        // hotcitys already holds the names at this point, but cities has no database rows yet;
        // those arrive later through AnalysisData or method_area.
        adapter = new CityAdapter(this, cities, hotcitys);
        lv_data.setAdapter(adapter);

        //获取定位
        if (CommParam.getInstance().getLocation() != null) {
            tv_locationcity.setText(CommParam.getInstance().getLocation().getCity());
        } else {
            //请求定位
            HelperUtil.startLocationService(this, true);
        }
    }

    //进行网络请求
    private void method_area() {
        // This local dialog shadows the TextView field of the same name that the sidebar uses.
        Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        new MHandler(this, "http://api.example/api.php/global/citylist", null, false, null, null, false, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                // The loading dialog is dismissed for every reply, but only what == 0 is acted on,
                // so any other code leaves the list empty.
                dialog.dismiss();
                switch (message.what) {
                    case 0:
                        String data = message.getData().getString("data");
                        // A null or empty payload leaves the adapter untouched, and nothing is
                        // saved.
                        if (data != null && !data.equals("")) {
                            final List<City> sites = new Gson().fromJson(data, new TypeToken<List<City>>() {
                            }.getType());
                            if (sites != null) {
                                adapter.getData().clear();
                                adapter.getData().addAll(sites);
                                adapter.notifyDataSetChanged();

                                // The table is cleared and refilled off the UI thread, one insert
                                // per city, so the next AnalysisData run finds rows and skips the
                                // network.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBUtil.clearData(CityActivity.this, siteDao, "t_city", null);
                                        for (City site : sites) {
                                            siteDao.insert(site);
                                        }
                                    }
                                }).start();

                            }
                        }
                        break;
                }
            }
        });
    }

    @Subscriber(tag = "tag_location_home")
    private void rec_location(BDLocation location) {
        tv_locationcity.setText(location.getCity());
    }

    @Subscriber(tag = "tag_select")
    private void rec_selectCity(String city) {
        // The result carries the name wrapped in a CityBean under the data extra; the screen is
        // not closed here.
        setResult(RESULT_OK, new Intent().putExtra("data", new CityBean(city)));
        if (isfrom_home) {
            EventBus.getDefault().post(city, "tag_select_home");
        }
    }

    private class AnalysisData extends AsyncTask<String, Integer, String> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = DialogUtil.loadingDialog(CityActivity.this, null, false);
        }


        @Override
        protected String doInBackground(String... strings) {
            // Rows come back sorted ascending by cname.
            cities = siteDao.find(new String[]{"city_id", "city_name", "cname"}, null, null, null, null, "cname asc", null);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (dialog != null)
                dialog.dismiss();
            // An empty table falls through to method_area, which fetches the list and stores it.
            if (!Common.empty(cities)) {
                adapter.getData().clear();
                adapter.getData().addAll(cities);
                adapter.notifyDataSetChanged();
            } else {
                method_area();
            }
        }
    }
}
