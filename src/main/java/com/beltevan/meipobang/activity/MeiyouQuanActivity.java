/*
 * Shows the friend-circle feed as a paged list in an XRecyclerView, loading 10 items per request
 * from a fixed absolute URL. onCreate loads page 1 with a loading dialog. Pull-to-refresh and
 * load-more call getData without the dialog and share the page field and the adapter's list. The
 * callback replaces that list on page 1 and extends it on later pages.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MeiyouQuanAdapter;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.MeiyouquanBean;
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

@ContentView(R.layout.activity_meiyoumen)
public class MeiyouQuanActivity extends BaseActivity {

    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;
    /**
     * 1-based page; raised by load-more and stepped back when a request fails.
     */
    int page = 1;
    MeiyouQuanAdapter meiyoumenAdapter;
    /**
     * Only the first load creates this dialog, so the callback checks for null before dismissing
     * it.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("好友圈");
        initView();
        // The initial load is the only one that shows the loading dialog; refresh and load-more
        // pass false.
        getData(true);

    }

    private void initView() {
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
                getData(false);
            }

            //上拉加载更多
            @Override
            public void onLoadMore() {
                page += 1;
                getData(false);
            }
        });

        meiyoumenAdapter = new MeiyouQuanAdapter(this);
        recyclerview_data.setAdapter(meiyoumenAdapter);
    }

    private void getData(boolean ishow) {
        if (ishow) {
            dialog = DialogUtil.loadingDialog(this, null, false);
        }
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("page", "" + page);
        // Page size is fixed at 10 for this feed.
        params.put("pagesize", "10");
        new MHandler(this, "http://meipo.example/api.php/Resources/friendResources",
                params, false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                recyclerview_data.refreshComplete();
                recyclerview_data.loadMoreComplete();// 上拉加载的
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        String datastring = bundle.getString("data");
                        if (datastring != null && !datastring.equals("")) {
                            ArrayList<MeiyouquanBean> listData = new Gson().fromJson(
                                    datastring, new TypeToken<List<MeiyouquanBean>>() {
                                    }.getType());
                            // Page 1 clears the old feed and resets the no-more footer before the
                            // new items are added.
                            if (page == 1) {
                                meiyoumenAdapter.getData().clear();
                                recyclerview_data.resetMoreStatus();
                            }
                            if (!Common.empty(listData)) {
                                meiyoumenAdapter.getData().addAll(listData);
                            }
                            meiyoumenAdapter.notifyDataSetChanged();
                        }

                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // Stops further loading once page times numberofpage reaches
                            // totalcount; for example, page 2 with 10 per page against 20 items
                            // gives 20 >= 20.
                            if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount()) {
                                recyclerview_data.noMoreLoading();
                            }
                        } else {
                            // Without page info, the load-more footer is just finished and further
                            // loading stays possible.
                            recyclerview_data.loadMoreComplete();
                        }
                        break;

                    default:
                        // Restores the previous page after a failed load-more, so the next attempt
                        // repeats the same page.
                        if (page > 1) page--;
                        break;
                }
            }
        });
    }
}
