/*
 * Shows a paged, pull-to-refresh list of matchmakers in an XRecyclerView, loaded from one of two
 * endpoints. The rg_jigou group picks the source (pagetype 1 for all users, 2 for agency users),
 * and rg_order picks the sort key; a change in either resets page to 1 and refetches. getData1 and
 * getData2 read the shared fields page, pagetype, order and the cached lat/lng when they build
 * each request. Their callbacks replace the adapter's list on page 1 and append to it on later
 * pages.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MeipomenAdapter;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_meipomen)
/**
 * 媒婆们
 **/
public class MeipomenActivity extends BaseActivity{
    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;
    @ViewInject(R.id.rg_jigou)
    private RadioGroup rg_jigou;//机构选择
    @ViewInject(R.id.rg_order)
    private RadioGroup rg_order;//排序方式
    /**
     * 1-based page sent to the server; reset to 1 on refresh or filter change, raised by
     * load-more, and lowered again when a request fails.
     */
    private int page = 1;
    /**
     * 1 routes every refetch to getData1 and 2 routes it to getData2; the refresh, load-more and
     * order listeners all branch on it.
     */
    private int pagetype = 1;
    /**
     * Sent as the order parameter; rg_order sets it to distance, success or score.
     */
    private String order = "distance";
    MeipomenAdapter meipomenAdapter;

    /**
     * Stay 0.0 when CommParam has no location, and are then sent as "0.0".
     */
    private double lat;
    private double lng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("媒婆们");

        ib_rightImgBtn.setVisibility(View.VISIBLE);
        ib_rightImgBtn.setImageResource(R.mipmap.query);
        ib_rightImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(MeipomenActivity.this, SearchActivity.class);
                startActivity(intent0);
            }
        });

        // Read once here, so a later location change doesn't affect the coordinates sent with
        // requests from this screen.
        BDLocation location = CommParam.getInstance().getLocation();
        if (location != null){
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
        }

        // Runs after lat/lng are set because initView can start the first request through the
        // radio listeners.
        initView();
    }

    private void initView(){
        rg_jigou.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching source starts from page 1 so the callback clears the previous source's
                // items instead of appending to them.
                page = 1;
                switch (checkedId){
                case R.id.rb_all:// 全部
                    pagetype = 1;
                    // The adapter can still be null here, because this listener can fire from the
                    // setChecked call below, before the adapter is created at the end of initView.
                    if (meipomenAdapter != null){
                        meipomenAdapter.setType(1);
                    }
                    getData1();
                    break;

                case R.id.rb_matrimonial_agency:// 婚恋机构的媒婆们
                    pagetype = 2;
                    if (meipomenAdapter != null){
                        meipomenAdapter.setType(2);
                    }
                    getData2();
                    break;
            }
            }
        });
        ((RadioButton)findViewById(R.id.rb_all)).setChecked(true);

        rg_order.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new sort order reloads from page 1 with whichever source pagetype currently
                // selects.
                page = 1;
                switch (checkedId){
                case R.id.rb_distance:
                    order = "distance";
                    break;
                case R.id.rb_suctimes:
                    order = "success";
                    break;
                case R.id.rb_score:
                    order = "score";
                    break;
            }
            if (pagetype == 1){
                getData1();
            }else{
                getData2();
            }
            }
        });
        ((RadioButton)findViewById(R.id.rb_distance)).setChecked(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_data.setLayoutManager(layoutManager);
        recyclerview_data.setRefreshProgressStyle(22);//设置下拉刷新的样式
        recyclerview_data.setLaodingMoreProgressStyle(7);
        recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            //下拉刷新
            @Override
            public void onRefresh() {
                page = 1;
                if (pagetype == 1){
                    getData1();// 拉取全部的媒婆们
                }else{
                    getData2();// 拉取婚恋机构的媒婆们
                }
            }

            //上拉加载更多
            @Override
            public void onLoadMore() {
                // Advances before fetching; the failure branch of the callback steps back, so a
                // retry asks for the same page again.
                page++;
                if (pagetype == 1){
                    getData1();// 拉取全部的媒婆们
                }else{
                    getData2();// 拉取婚恋机构的媒婆们
                }
            }
        });

        meipomenAdapter = new MeipomenAdapter(this,false);
        recyclerview_data.setAdapter(meipomenAdapter);
    }

    /**
     * Requests page `page` of all users with the current order and coordinates; the loading dialog
     * stays up until the callback dismisses it.
     */
    private void getData1(){
        final Dialog dialog = DialogUtil.loadingDialog(this,null,false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("order", order);
        params.put("lat", ""+lat);
        params.put("lng", ""+lng);
        params.put("page", ""+page);
        new MHandler(this, "/api.php/user/all_users",
                params, false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message msg) {
                // Both the refresh and load-more indicators are stopped on every result, since
                // either gesture may have started this request.
                dialog.dismiss();
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();// 上拉加载的
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        String datastring = bundle.getString("data");
                        if (datastring != null && !datastring.equals("")) {
                            ArrayList<MeiPoBean> listData = new Gson().fromJson(
                                    datastring, new TypeToken<List<MeiPoBean>>() {
                                    }.getType());
                            // Page 1 clears the list and resets the no-more footer state before
                            // the new items are added; later pages only append.
                            if (page == 1) {
                                meipomenAdapter.getData().clear();
                                recyclerview_data.resetMoreStatus();
                            }
                            if (!Common.empty(listData)) {
                                meipomenAdapter.getData().addAll(listData);
                            }
                            meipomenAdapter.notifyDataSetChanged();
                        }

                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // Stops load-more once the fetched pages cover the total: page 3 with
                            // numberofpage 10 and totalcount 25 gives 30 >= 25.
                            if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount()) {
                                recyclerview_data.noMoreLoading();
                            }
                        }
                        break;

                    default:
                        // Undoes the load-more increment so the failed page is requested again;
                        // page 1 is never lowered.
                        if (page > 1) page--;
                        break;
                }
            }
        });
    }


    /**
     * Same parameters and result handling as getData1, but sent to the agency endpoint that
     * pagetype 2 selects.
     */
    private void getData2(){
        final Dialog dialog = DialogUtil.loadingDialog(this,null,false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("order", order);
        params.put("lat", ""+lat);
        params.put("lng", ""+lng);
        params.put("page", ""+page);
        new MHandler(this, "/sj.php/user/all_users",
                params, false, null, null, true, false, new MHandler.DataCallBack() {

                    @Override
                    public void returnMessage(Message msg) {
                        dialog.dismiss();
                        recyclerview_data.refreshComplete();
                        recyclerview_data.loadMoreComplete();// 上拉加载的
                        switch (msg.what) {
                            case 0:
                                Bundle bundle = msg.getData();
                                String datastring = bundle.getString("data");
                                if (datastring != null && !datastring.equals("")) {
                                    ArrayList<MeiPoBean> listData = new Gson().fromJson(
                                            datastring, new TypeToken<List<MeiPoBean>>() {
                                            }.getType());
                                    if (page == 1) {
                                        meipomenAdapter.getData().clear();
                                        recyclerview_data.resetMoreStatus();
                                    }
                                    if (!Common.empty(listData)) {
                                        meipomenAdapter.getData().addAll(listData);
                                    }
                                    meipomenAdapter.notifyDataSetChanged();
                                }

                                if (bundle.containsKey("page")) {
                                    PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                                    if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount()) {
                                        recyclerview_data.noMoreLoading();
                                    }
                                }
                                break;

                            default:
                                if (page > 1) page--;
                                break;
                        }
                    }
                });

    }
}
