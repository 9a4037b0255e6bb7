/*
 * Shows the chat history for one order between the current user and another user, one page at a
 * time. getData asks APIConfig.order_history_chat for page currenPage, and the callback fills
 * messageInfos, which the adapter displays. Pull-to-refresh is off. Each load-more advances the
 * page and calls getData again, and the server's page info decides when loading stops.
 */
package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.ChatListRecyclerAdapter;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

//这是一个聊天记录
@ContentView(R.layout.activity_chat_history)
public class ChatHistoryActivity extends BaseActivity {

    @ViewInject(R.id.chat_listview)
    XRecyclerView chatListview;
    private List<ChatMessage> messageInfos = new ArrayList<>();
    private ChatListRecyclerAdapter chatListRecyclerAdapter;
    /**
     * Order id from the extra "data". to_user comes from "data1" and must be present, since initUi
     * and getData read it without a check.
     */
    private String oid;
    private UserInfo to_user;
    private int currenPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oid = getIntent().getStringExtra("data");
        to_user = (UserInfo) getIntent().getSerializableExtra("data1");
        if (to_user != null) {
            tv_title.setText(to_user.getNack_name());
        }
        initUi();
        getData();
    }

    private void initUi() {
        chatListRecyclerAdapter = new ChatListRecyclerAdapter(this, messageInfos, to_user.getHead_img(), getUserInfo());
        chatListview.setLayoutManager(new LinearLayoutManager(this));
        chatListview.setAdapter(chatListRecyclerAdapter);
        chatListview.setLoadingMoreEnabled(true);
        chatListview.setPullRefreshEnabled(false);
        chatListview.setRefreshShowText("正在加载", "下拉加载历史", "加载完毕");
        chatListview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request. A failed reply steps it back, so the
                // next load-more retries the same page.
                currenPage++;
                getData();
            }
        });
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("select_uid", to_user.getUid());
        params.put("oid", oid);
        params.put("page", currenPage + "");
        new MHandler(this, APIConfig.order_history_chat, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                // Both loading indicators are stopped on every reply, whether it succeeded or
                // failed.
                chatListview.refreshComplete();
                chatListview.loadMoreComplete();
                switch (message.what) {
                    case 0:
                        Bundle bundle = message.getData();
                        String datastring = bundle.getString("data");
                        if (datastring != null && !datastring.equals("")) {
                            ArrayList<ChatMessage> listData = new Gson().fromJson(datastring, new TypeToken<List<ChatMessage>>() {
                            }.getType());
                            // Page 1 replaces the list and re-enables load-more; later pages are
                            // appended.
                            if (currenPage == 1) {
                                messageInfos.clear();
                                chatListview.resetMoreStatus();
                            }
                            if (!Common.empty(listData))
                                messageInfos.addAll(listData);
                            chatListRecyclerAdapter.notifyDataSetChanged();//刷新列表数据
                        }
                        if (bundle.containsKey("page")) {//控制分页的
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // There are no more pages once page times page size reaches the total.
                            // For example, page 2 with 20 per page and 35 in total gives 40 >= 35,
                            // so loading stops.
                            if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount()) {
                                chatListview.noMoreLoading();
                            }
                        }
                        break;
                    default: {
                        if (currenPage > 1)
                            currenPage--;

                    }
                    break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
