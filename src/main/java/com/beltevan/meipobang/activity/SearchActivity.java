/*
 * Searches users by keyword and shows the results in a paged list through MeipomenAdapter. A
 * search button click trims the text, resets page to 1 and calls getData with a loading dialog;
 * scrolling to the end increments page and calls getData without one. The callback parses the
 * "user" and "sj" arrays from the reply, replaces the list on page 1 or appends on later pages,
 * and uses the page info to stop further loading. keyword and page are fields shared by the click
 * handler, the loader and the callback.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MeipomenAdapter;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseActivity {
    @ViewInject(R.id.et_query)
    private EditText et_query;
    @ViewInject(R.id.recyclerview_data)
    private XRecyclerView recyclerview_data;

    MeipomenAdapter meipomenAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; going back is handled by the ib_option_backward click.
        actionBar.hide();

        initView();
    }

    @Event(R.id.ib_option_backward)
    private void onBackClick(View view) {
        myfinish();
    }

    private void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_data.setLayoutManager(layoutManager);
        recyclerview_data.setRefreshProgressStyle(22);
        recyclerview_data.setLaodingMoreProgressStyle(7);

        // Only load-more is used, so onRefresh is left empty.
        recyclerview_data.setPullRefreshEnabled(false);//禁止刷新功能
        recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advances the page before the request; the callback undoes this if the request
                // fails.
                page++;
                getData(false);
            }
        });

        meipomenAdapter = new MeipomenAdapter(this, false);

        recyclerview_data.setAdapter(meipomenAdapter);
    }


    @Event(R.id.ib_search)
    private void onSearchClick(View view) {
        // Page is reset to 1 even when the keyword is empty, but then no request is sent and the
        // current list stays.
        keyword = et_query.getText().toString().trim();
        page = 1;
        if (keyword.length() > 0) {
            getData(true);
        }
    }

    String keyword = "";
    int page = 1;
    /**
     * Holds the last loading dialog; load-more calls leave it pointing at the previous one, which
     * the callback dismisses again.
     */
    Dialog dialog;

    private void getData(boolean isShow) {
        if (isShow)
            dialog = DialogUtil.loadingDialog(SearchActivity.this, null, false);

        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("keyword", keyword);
        params.put("page", page + "");

        new MHandler(SearchActivity.this, "http://app.example/api.php/user/searchUsers",
                params, false, null, null, true, false,
                new MHandler.DataCallBack() {

                    @Override
                    public void returnMessage(Message message) {

                        // Every reply dismisses the dialog and completes both the refresh and
                        // load-more states, so the list can ask again.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        recyclerview_data.refreshComplete();
                        recyclerview_data.loadMoreComplete();

                        switch (message.what) {
                            case 0:

                                Bundle bd = message.getData();

                                String str = bd.getString("data");
                                if (str != null && !str.equals("")) {

                                    ArrayList<MeiPoBean> data = null;
                                    ArrayList<MeiPoBean> data2 = null;

                                    try {
                                        // The reply may hold two arrays, "user" and "sj", both
                                        // parsed as MeiPoBean lists and shown in that order; a
                                        // JSON error leaves both null.
                                        JSONObject jsonObject = new JSONObject(str);
                                        if (jsonObject.has("user")) {
                                            data = new Gson().fromJson(jsonObject.get("user").toString(), new TypeToken<List<MeiPoBean>>() {
                                            }.getType());
                                        }
                                        if (jsonObject.has("sj")) {
                                            data2 = new Gson().fromJson(jsonObject.get("sj").toString(), new TypeToken<List<MeiPoBean>>() {
                                            }.getType());
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // Page 1 means a new search, so old results are dropped and
                                    // the no-more state is reset; this only happens when the
                                    // payload is non-empty.
                                    if (page == 1) {
                                        meipomenAdapter.getData().clear();
                                        recyclerview_data.resetMoreStatus();
                                    }

                                    if (!Common.empty(data)) {
                                        meipomenAdapter.getData().addAll(data);
                                    }

                                    if (!Common.empty(data2)) {
                                        meipomenAdapter.getData().addAll(data2);
                                    }
                                    meipomenAdapter.notifyDataSetChanged();

                                }

                                // Example: page 2 with 10 per page and 17 in total gives 20 >= 17,
                                // so load-more is switched off.
                                if (bd.containsKey("page")) {
                                    PageInfo pageinfo = new Gson().fromJson(bd.getString("page"), PageInfo.class);
                                    if (pageinfo.getPage() * pageinfo.getNumberofpage() >= pageinfo.getTotalcount()) {
                                        recyclerview_data.noMoreLoading();
                                    }
                                }
                                break;

                            default:
                                // A failed request rolls page back, so the next load-more asks for
                                // the same page again; page 1 is never decremented.
                                if (page > 1) {
                                    page--;//恢复原样
                                }
                                break;

                        }
                    }
                });
    }

}
