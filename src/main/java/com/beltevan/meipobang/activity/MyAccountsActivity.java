package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.TimeUtils;
import com.beltevan.meipobang.view.RefreshListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账户: balance, recharge, withdraw, the frozen funds entry and the paged turnover list.
 */
@ContentView(R.layout.activity_my_accounts)
public class MyAccountsActivity extends BaseActivity implements RefreshListView.IOnLoadMoreListener {
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.et_amount)
    private EditText et_amount;
    @ViewInject(R.id.listview)
    private RefreshListView listView;

    private ArrayAdapter<String> adapter;
    private List<String> datas = new ArrayList<>();
    /**
     * Pages count from 1. OnLoadMore raises it before the request, and a failed reply lowers it
     * again.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("我的账户");
        // Assumes a logged-in user, because getUserInfo() is dereferenced directly.
        tv_money.setText(getUserInfo().getMoney() + "元");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, datas);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(this);
        method_getList();
    }

    /**
     * The user info was reloaded (after a withdraw or a payment): show the new balance and the
     * turnover from page 1.
     */
    @Subscriber(tag = "login_suc")
    private void rec_fresh(String msg) {
        tv_money.setText(getUserInfo().getMoney() + "元");
        // Back to page 1 so the reply clears the old rows before adding new ones.
        page = 1;
        method_getList();
    }

    @Event(R.id.tv_frozen)
    private void onFrozenClick(View v) {
        openActivity(MyAccountJDActivity.class);
    }

    /**
     * 充值: the server makes a recharge order, which is paid on PayActivity.
     */
    @Event(R.id.btn_recharge)
    private void onRechargeClick(View v) {
        final String amount = et_amount.getText().toString().trim();
        // Only emptiness is checked. The amount goes to the server as the typed string.
        if (amount.length() == 0) {
            Common.tip(this, "请输入金额");
            return;
        }
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("money", amount);
        new MHandler(this, APIConfig.account_recharege1, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                dialog.dismiss();
                switch (msg.what) {
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject(msg.getData().getString("data"));
                            Bundle bundle = new Bundle();
                            // The order number goes to PayActivity as "data" and the typed amount
                            // as "data1". If the key is missing, a JSONException is thrown and no
                            // page opens.
                            bundle.putString("data", jsonObject.getString("pay_ordernum"));
                            bundle.putString("data1", amount);
                            openActivity(PayActivity.class, bundle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * 提现: on success the user info is reloaded, which refreshes the balance and the list.
     */
    @Event(R.id.btn_withdraw)
    private void onWithdrawClick(View v) {
        String amount = et_amount.getText().toString().trim();
        if (amount.length() == 0) {
            Common.tip(this, "请输入金额");
            return;
        }
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("money", amount);
        new MHandler(this, APIConfig.account_tixian, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                dialog.dismiss();
                switch (msg.what) {
                    case 0:
                        Common.tip(MyAccountsActivity.this, msg.getData().getString("msg"));
                        // Cleared only on success, so a failed withdraw keeps the entered amount.
                        et_amount.setText("");
                        // The shown balance is not changed here. It updates in rec_fresh.
                        HttpMethodUtil.method_getUserInfo(MyAccountsActivity.this);
                        break;
                }
            }
        });
    }

    /**
     * Loads one page of turnover; each row reads content, money and addtime (unix seconds).
     */
    private void method_getList() {
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("page", "" + page);
        new MHandler(this, APIConfig.account_turnoverlist, params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                // Called on every reply so the list's refresh state ends even when the request
                // fails.
                listView.onRefreshComplete();
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        // The list is cleared only on a successful page-1 reply, so a failed
                        // refresh keeps the old rows.
                        if (page == 1) datas.clear();
                        try {
                            JSONArray array = new JSONArray(bundle.getString("data"));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                // Example row: content "充值" and money "100" give "充值    100元    "
                                // followed by the converted time.
                                datas.add(item.optString("content") + "    " + item.optString("money") + "元    "
                                        + TimeUtils.convertTime(item.optLong("addtime")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        // Without a "page" key, the load-more state is left as it was.
                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // Example: page 3 with 10 per page and 25 in total gives 30 >= 25, so
                            // this is the last page and the footer is removed.
                            if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount()) {
                                listView.onLoadMoreComplete(true);
                                listView.removeFootView();
                            } else {
                                listView.onLoadMoreComplete(false);
                            }
                        }
                        break;
                    default:
                        // Stepping back makes the next load-more ask for the same page again. The
                        // page never goes below 1.
                        if (page > 1) page--;
                        listView.onLoadMoreComplete(false);
                        break;
                }
            }
        });
    }

    @Override
    public void OnLoadMore() {
        page++;
        method_getList();
    }
}
