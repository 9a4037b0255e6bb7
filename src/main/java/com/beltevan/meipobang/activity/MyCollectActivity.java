package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MyCollectAdapter;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the paged list of collected resources, with pull-to-refresh and load-more.
 */
@ContentView(R.layout.activity_my_collect)
public class MyCollectActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;

    /**
     * Pages count from 1. Refresh resets to 1, load-more raises it, and a failed reply lowers it
     * again.
     */
    int page = 1;
    MyCollectAdapter myCollectAdapter;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title.setText("我的收藏");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview_data.setLayoutManager(layoutManager);
        recyclerview_data.setRefreshProgressStyle(22);
        recyclerview_data.setLaodingMoreProgressStyle(7);
        recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1, and its reply clears the adapter's list.
                page = 1;
                getData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                getData(false);
            }
        });

        myCollectAdapter = new MyCollectAdapter(this);
        recyclerview_data.setAdapter(myCollectAdapter);
        // Only this first load shows the loading dialog. Refresh and load-more rely on the list's
        // own indicators.
        getData(true);
    }

    /**
     * A cancelled collection (HttpMethodUtil.collection_delete) reloads the list from page 1.
     */
    @Subscriber(tag = "fresh_collect")
    private void refresh(String msg) {
        page = 1;
        getData(false);
    }

    private void getData(Boolean isShow) {
        RequestParams params = new RequestParams();
        if (isShow)
            dialog = DialogUtil.loadingDialog(this, null, false);
        params.put("ucode", getCode());
        params.put("page", page + "");
        new MHandler(this, APIConfig.collection_lists, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                if (dialog != null)
                    dialog.dismiss();
                // Both are called on every reply, so whichever indicator was running stops.
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        String datastring = bundle.getString("data");
                        // Null or empty data leaves the list untouched, even on page 1, and skips
                        // the notify.
                        if (null != datastring && !datastring.equals("")) {
                            ArrayList<Resources> listData = new Gson().fromJson(datastring, new TypeToken<List<Resources>>() {
                            }.getType());
                            if (page == 1) {
                                myCollectAdapter.getData().clear();
                                // Resets the more-status on page 1 so load-more works again after
                                // an earlier noMoreLoading.
                                recyclerview_data.resetMoreStatus();
                            }
                            if (!Common.empty(listData)) {
                                myCollectAdapter.getData().addAll(listData);
                            }
                            myCollectAdapter.notifyDataSetChanged();
                        }
                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // Example: page 2 with 10 per page and 15 in total gives 20 >= 15, so
                            // loading more stops.
                            if ((pageInfo.getPage()) * (pageInfo.getNumberofpage()) >= pageInfo.getTotalcount())
                                recyclerview_data.noMoreLoading();
                        }
                        break;
                    default:
                        // Stepping back lets the next load-more request the same page again.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }
}
