/*
 * Shows a paged list of recent visitors in a pull-to-refresh list. onCreate sets up the list and
 * loads page 1 behind a loading dialog. The refresh and load-more callbacks reset or advance the
 * shared page counter and then call getData again. getData sends that page to the server, and its
 * callback either replaces or extends the adapter's list. It turns off further loading once the
 * reported page times the page size reaches the total, and it steps the counter back when a later
 * page fails.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MyVisitorAdapter;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.MyVisitorBean;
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

@ContentView(R.layout.activity_my_visitor)
public class MyVisitorActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;

    /**
     * Page to request next. Refresh resets it to 1, load-more raises it, and a failed response on
     * a later page lowers it again.
     */
    int page = 1;
    MyVisitorAdapter myVisitorAdapter;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title.setText("最近访客");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview_data.setLayoutManager(layoutManager);
        recyclerview_data.setRefreshProgressStyle(22);
        recyclerview_data.setLaodingMoreProgressStyle(7);
        recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Setting page to 1 makes the callback clear the old rows instead of appending to
                // them.
                page = 1;
                getData(false);
            }

            @Override
            public void onLoadMore() {
                page++;
                getData(false);
            }
        });

        myVisitorAdapter = new MyVisitorAdapter(this);
        recyclerview_data.setAdapter(myVisitorAdapter);
        getData(true);
    }

    /**
     * isShow is true only for the first load, since the refresh and load-more gestures show their
     * own progress indicator.
     */
    private void getData(Boolean isShow) {
        RequestParams params = new RequestParams();
        if (isShow)
            dialog = DialogUtil.loadingDialog(this, null, false);
        params.put("ucode", getCode());
        params.put("uid", getUserInfo().getUid());
        params.put("page", page + "");
        new MHandler(this, "http://api.example/api.php/Resources/my_visitor", params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                // Only the first load creates a dialog. Later calls leave the same reference in
                // place, so each response dismisses that one dialog again.
                if (dialog != null)
                    dialog.dismiss();
                // Both indicators are stopped on every response, success or failure, so whichever
                // gesture started the request always ends.
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        String datastring = bundle.getString("data");
                        if (null != datastring && !datastring.equals("")) {
                            ArrayList<MyVisitorBean> listData = new Gson().fromJson(datastring, new TypeToken<List<MyVisitorBean>>() {
                            }.getType());
                            // Page 1 replaces the list and re-enables load-more, which a previous
                            // noMoreLoading may have turned off; later pages append to the list.
                            if (page == 1) {
                                myVisitorAdapter.getData().clear();
                                recyclerview_data.resetMoreStatus();
                            }
                            if (!Common.empty(listData)) {
                                myVisitorAdapter.getData().addAll(listData);
                            }
                            myVisitorAdapter.notifyDataSetChanged();
                        }
                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // For example, page 3 with 10 per page and 25 in total gives 30 >= 25,
                            // so load-more is switched off.
                            if ((pageInfo.getPage()) * (pageInfo.getNumberofpage()) >= pageInfo.getTotalcount())
                                recyclerview_data.noMoreLoading();
                        }

                        break;
                    default:
                        // On failure the increment from onLoadMore is undone, so the next
                        // load-more asks for the same page again; page 1 is never lowered below 1.
                        if (page > 1) {
                            page--;
                        }
                        break;
                }
            }
        });
    }
}
