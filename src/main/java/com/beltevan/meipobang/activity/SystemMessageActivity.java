/*
 * Lists the user's system messages a page at a time in a pull-to-refresh list, and lets the user
 * answer friend requests. OnRefresh sets page to 1 and OnLoadMore increments it; both then call
 * method_getList. The callback of method_getList hands the parsed rows to installData, which
 * replaces or appends to the shared datas list behind the adapter. The adapter's convert picks
 * each row's title, text, avatar and buttons from the message type. Agreeing to or refusing a
 * request posts to the server and, on success, reloads from page 1.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.CommonAdapter;
import com.beltevan.meipobang.adapter.ViewHolder;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.OrderInfoDetail;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.entity.SystemInfos;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.DateFormatUtils;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.view.RefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fresh_listview)
public class SystemMessageActivity extends BaseActivity implements RefreshListView.IOnLoadMoreListener, RefreshListView.IOnRefreshListener {
    @ViewInject(R.id.listview)
    private RefreshListView listView;
    /**
     * Backing list shared with the adapter; only installData changes it, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<SystemInfos> datas = new ArrayList<>();
    private CommonAdapter<SystemInfos> adapter;
    /**
     * The 1-based page to fetch. It is advanced before a load-more request and wound back if that
     * request fails, so after a failure it names the last page that loaded.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("系统消息");
        initWidget();
    }

    private void initWidget() {
        adapter = new CommonAdapter<SystemInfos>(this, datas, R.layout.item_system_add_friend) {
            @Override
            public void convert(ViewHolder helper, final SystemInfos item) {
                final ImageView imageView= (ImageView) helper.getView(R.id.iv_user_avatar);
                ImageView rightmark= (ImageView) helper.getView(R.id.iv_rightpoint);
                TextView tv_title= (TextView) helper.getView(R.id.tv_username);
                TextView tv_content= (TextView) helper.getView(R.id.tv_message);
                TextView tv_time= (TextView) helper.getView(R.id.tv_time);
                Button btn_refuse= (Button) helper.getView(R.id.btn_refuse);
                Button btn_agree= (Button) helper.getView(R.id.btn_agree);
                // Every field is reset first so that settings made for one message type do not
                // linger when a row view is reused for another. An unknown type keeps these
                // defaults: empty title and text and the launcher icon.
                btn_refuse.setVisibility(View.GONE);
                btn_agree.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText("");
                tv_time.setText(DateFormatUtils.getDateForSeconds(item.getAddtime(), getString(R.string.dateformat46)));
                rightmark.setVisibility(View.GONE);
                imageView.setImageResource(R.mipmap.ic_launcher);
                tv_content.setText("");

                // content is turned back into JSON text with Gson and parsed as a JSONObject. If
                // parsing fails, jsonObject stays null and the branches that read from it skip
                // their text and avatar.
                String info=new Gson().toJson(item.getContent());
                JSONObject jsonObject = null;
                try {
                    jsonObject=new JSONObject(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (item.getType()){
                    case 40:
                        tv_title.setText("系统消息");
                        tv_content.setText("您的好友圈，有新动态，该快去瞧瞧了！");
                        break;
                    case 21:
                        // Only a pending request (type 21) shows the agree and refuse buttons; the
                        // listeners below are set on every row, but the buttons stay hidden for
                        // other types.
                        btn_refuse.setVisibility(View.VISIBLE);
                        btn_agree.setVisibility(View.VISIBLE);
                        tv_title.setText("好友请求");
                        if (jsonObject!=null&&jsonObject.has("content")){
                            try {
                                tv_content.setText(jsonObject.getString("content"));
                                String heard = jsonObject.getString("from_head_img");
                                // from_head_img is a server-relative path, so the base host is
                                // prefixed before display.
                                ImageLoader.getInstance().displayImage("http://api-server.example" + heard, imageView, MyApplication.getInstance().options);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 22:
                        tv_title.setText("说媒消息");
                        if (jsonObject!=null) {
                            // The same JSON is mapped onto OrderInfoDetail. The row names and
                            // pictures the other party: if the current user is from_uid the to
                            // side is shown, otherwise the from side.
                            OrderInfoDetail orderInfoDetail=new Gson().fromJson(info,OrderInfoDetail.class);
                            if(orderInfoDetail!=null) {
                                String tomeipo = "";
                                if (orderInfoDetail.getFrom_uid().equals(getUserInfo().getUid())) {
                                    tomeipo = orderInfoDetail.getTo_userinfo().getNack_name();
                                    String tosex = orderInfoDetail.getFrom_resinfo().getCode();
                                    String sex = orderInfoDetail.getTo_resinfo().getCode();

                                    ImageLoader.getInstance().displayImage("http://api-server.example" + orderInfoDetail.getTo_userinfo().getHead_img(), imageView, MyApplication.getInstance().options);
                                } else {
                                    tomeipo = orderInfoDetail.getFrom_userinfo().getNack_name();
                                    String tosex = orderInfoDetail.getTo_resinfo().getCode();
                                    String sex = orderInfoDetail.getFrom_resinfo().getCode();

                                    ImageLoader.getInstance().displayImage("http://api-server.example" + orderInfoDetail.getFrom_userinfo().getHead_img(), imageView, MyApplication.getInstance().options);
                                }
                                String showinfo = "";
                                // Status picks the message template, with the other party's name
                                // as its first argument; for example, status 3 fills
                                // systeminfo_sm_agree. Any status outside 2 to 5 leaves the text
                                // empty.
                                switch (orderInfoDetail.getStatus()) {
                                    case 2:
                                        showinfo = String.format(getString(R.string.systeminfo_sm_refuse), tomeipo, "", "");
                                        break;
                                    case 3:
                                        showinfo = String.format(getString(R.string.systeminfo_sm_agree), tomeipo, "", "");
                                        break;
                                    case 4:
                                        showinfo = String.format(getString(R.string.systeminfo_sm_fail), tomeipo, "", "");
                                        break;
                                    case 5:
                                        showinfo = String.format(getString(R.string.systeminfo_sm_suc), tomeipo, "", "");
                                        break;
                                }
                                tv_content.setText(showinfo);
                            }
                        }
                        // The right arrow is shown for every type 22 row, even when the order
                        // could not be read.
                        rightmark.setVisibility(View.VISIBLE);
                        break;
                    case 24:
                        tv_title.setText("提现消息");
                        break;
                    case 25:
                        tv_title.setText("支付消息");
                        break;
                    case 23:
                    // Types 23 and 27 share one layout: a notice title, the arrow and the content
                    // text.
                    case 27:
                        tv_title.setText("系统通知");
                        rightmark.setVisibility(View.VISIBLE);
                        if (jsonObject!=null&&jsonObject.has("content")){
                            try {
                                tv_content.setText(jsonObject.getString("content"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 31:
                        tv_title.setText("好友请求");
                        if (jsonObject!=null&&jsonObject.has("content")){
                            try {
                                // Types 31 and 32 show a request that has already been answered,
                                // with a refused or agreed suffix and no buttons.
                                tv_content.setText(jsonObject.getString("content")+"(已拒绝)");
                                String heard = jsonObject.getString("from_head_img");
                                ImageLoader.getInstance().displayImage("http://api-server.example" + heard, imageView, MyApplication.getInstance().options);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 32:
                        tv_title.setText("好友请求");
                        if (jsonObject!=null&&jsonObject.has("content")){
                            try {
                                tv_content.setText(jsonObject.getString("content")+"(已同意)");
                                String heard = jsonObject.getString("from_head_img");
                                ImageLoader.getInstance().displayImage("http://api-server.example" + heard, imageView, MyApplication.getInstance().options);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }

                btn_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads from_uid from the message content at tap time and sends it with
                        // the message id; without from_uid nothing is sent.
                        String info = new Gson().toJson(item.getContent());
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            if (jsonObject != null && jsonObject.has("from_uid")) {
                                a_AddFriend(SystemMessageActivity.this, jsonObject.getString("from_uid"), item.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                btn_refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String info = new Gson().toJson(item.getContent());
                        try {
                            JSONObject jsonObject = new JSONObject(info);
                            if (jsonObject != null && jsonObject.has("from_uid")) {
                                r_AddFriend(SystemMessageActivity.this, jsonObject.getString("from_uid"), item.getId());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Both listeners are this activity, so pulling down calls OnRefresh and reaching the
        // footer calls OnLoadMore; the first page loads immediately.
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.distance_1));
        listView.setOnLoadMoreListener(this);
        listView.setOnRefreshListener(this);
        method_getList();

    }

    private void method_getList(){
        // A loading dialog is shown for each fetch and dismissed when the callback runs, whatever
        // the result.
        final Dialog dialog=DialogUtil.loadingDialog(this, null, false);
        RequestParams params=new RequestParams();
        params.put("ucode", getCode());
        params.put("page", page + "");
        new MHandler(this, APIConfig.system_msg_list, params, false, null, null , true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                dialog.dismiss();
                listView.onRefreshComplete();
                // what 0 is the success result; any other value is handled as a failure.
                switch (message.what){
                    case 0:
                        Bundle bundle=message.getData();
                        String datastring=bundle.getString("data");
                        // A missing or empty data string leaves the list untouched, but the page
                        // info is still applied.
                        if (datastring!=null&&!datastring.equals("")){
                            ArrayList<SystemInfos> listData=new Gson().fromJson(datastring, new TypeToken<List<SystemInfos>>(){}.getType());
                            if (listData!=null){
                                installData(listData);
                            }
                        }
                        // Page info arrives as its own JSON string and is applied only when
                        // present.
                        if (bundle.containsKey("page")){
                            PageInfo pageInfo=new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // Loading stops once the pages fetched cover the total. Page 2 with 10
                            // per page and 20 in all gives 20 >= 20, so the footer is removed;
                            // with 25 in all, 20 < 25 keeps load-more on.
                            if (pageInfo.getPage()*pageInfo.getNumberofpage()>=pageInfo.getTotalcount()){
                                listView.onLoadMoreComplete(true);
                                listView.removeFootView();
                            }else {
                                listView.onLoadMoreComplete(false);
                            }
                        }
                        break;
                    default:
                        // Undoes the increment from OnLoadMore so the next load asks for the same
                        // page again; page 1 is never lowered.
                        if (page>1){
                            page--;
                        }
                        listView.onLoadMoreComplete(false);
                        break;
                }
            }
        });
    }

    private void installData(final List<SystemInfos> pageData) {
        if (pageData!=null&&(pageData.size()>0||page==1)){
            // Later pages are appended and the list scrolls to the first new row. For example, 20
            // rows after adding 10 gives position 10. Page 1 replaces everything, even with none;
            // an empty later page changes nothing.
            if (page!=1){
                datas.addAll(pageData);
                adapter.notifyDataSetChanged();
                // Posting defers the scroll until the list has handled the data change.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        int positon=datas.size()-pageData.size();
                        listView.setSelection(positon);
                    }
                });
            }else {
                datas.clear();
                datas.addAll(pageData);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void OnLoadMore() {
        // Advanced before the fetch; method_getList winds it back if the request fails.
        page++;
        method_getList();
    }

    public void a_AddFriend(Context context, String uid, String msg_id) {
        RequestParams params = new RequestParams();
        params.put("f_uid", uid);
        params.put("msg_id", msg_id);
        params.put("ucode", getCode());
        final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
        // On success the list reloads from page 1 and the user info is fetched again; the loading
        // dialog closes whatever the result.
        new MHandler(context, APIConfig.agree_friend, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        OnRefresh();
                        HttpMethodUtil.method_getUserInfo(SystemMessageActivity.this);
                        break;
                }
            }
        });
    }

    public void r_AddFriend(Context context, String uid, String msg_id) {
        RequestParams params = new RequestParams();
        params.put("f_uid", uid);
        params.put("msg_id", msg_id);
        params.put("ucode", getCode());
        final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
        // Same request as a_AddFriend but sent to the refuse endpoint; success only reloads the
        // list.
        new MHandler(context, APIConfig.refuse_friend, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (message.what) {
                    case 0:
                        OnRefresh();
                        break;
                }
            }
        });
    }

    @Override
    public void OnRefresh() {
        // Resetting to page 1 makes installData replace the whole list rather than append to it.
        page = 1;
        method_getList();
    }
}
