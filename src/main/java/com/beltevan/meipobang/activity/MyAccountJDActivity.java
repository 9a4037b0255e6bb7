/*
 * Lists the user's frozen items in a RefreshListView and lets each one be unfrozen after a
 * confirmation dialog. method_getList fetches page `page` and hands the result to installData.
 * installData replaces datas on page 1, or appends to it and scrolls on later pages, while
 * OnLoadMore advances the page. A successful unfreeze in method_jd resets to page 1, reloads the
 * list and calls HttpMethodUtil.method_getUserInfo. datas is the list the CommonAdapter was built
 * with, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.CommonAdapter;
import com.beltevan.meipobang.adapter.ViewHolder;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.DJBean;
import com.beltevan.meipobang.entity.PageInfo;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.view.RefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的账户-冻结资金-解冻界面
 */
@ContentView(R.layout.fresh_listview)
public class MyAccountJDActivity extends BaseActivity implements RefreshListView.IOnLoadMoreListener {
    @ViewInject(R.id.listview)
    private RefreshListView listView;
    private CommonAdapter<DJBean> adapter;

    /**
     * 1-based page; reset to 1 after an unfreeze, raised by OnLoadMore, and stepped back on a
     * failed fetch.
     */
    private int page = 1;
    /**
     * Backing list given to the adapter; it is only cleared and refilled, never reassigned, so the
     * adapter keeps showing its contents.
     */
    private List<DJBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_title.setText("解冻金额");
        initWidget();
    }

    private void initWidget() {
        adapter = new CommonAdapter<DJBean>(this, datas, R.layout.activity_my_accounts_jd_item) {
            @Override
            public void convert(ViewHolder helper, final DJBean item) {
                ImageView img_heard = (ImageView) helper.getView(R.id.img_heard);
                TextView tv_bh = (TextView) helper.getView(R.id.tv_bh);
                TextView tv_shengyutimes = (TextView) helper.getView(R.id.tv_shengyutimes);
                TextView tv_dj_money = (TextView) helper.getView(R.id.tv_dj_money);

                // The image path from the item is appended to a fixed host prefix.
                ImageLoader.getInstance().displayImage("http://meipo.example" + item.getDefault_img(), img_heard, MyApplication.getInstance().options);// 默认图片
                tv_bh.setText(item.getCode());
                // Remaining count is number minus success_number; for example, number 5 and
                // success_number 2 give 3, shown as 3/5.
                int shengyuNum = item.getNumber() - item.getSuccess_number();
                tv_shengyutimes.setText(shengyuNum + "/" + item.getNumber());
                // Frozen amount is money times the remaining count; for example, money 100 with 3
                // remaining gives 300.
                tv_dj_money.setText((item.getMoney()*shengyuNum) + "元");
                helper.getView(R.id.btn_jd).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 解冻
                        new DialogUtil(MyAccountJDActivity.this).commonDialog2(2, null, getString(R.string.cancel), getString(R.string.sure), null,
                                "确认解冻该单身嘉宾？", new DialogUtil.DialogCallBack() {
                                    @Override
                                    public void resulthandlerI(int whichBUtton) {
                                        // Only button index 2 from the dialog triggers the
                                        // unfreeze; any other choice leaves the item as it is.
                                        if (whichBUtton == 2 ) {
                                            method_jd(item.getRid());
                                        }
                                    }
                                });
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        // Row spacing comes from the distance_10 dimension.
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.distance_10));
        listView.setOnLoadMoreListener(this);
        // Loads the first page once the adapter and load-more listener are in place.
        method_getList();
    }

    /**
     * Unfreezes one item by its rid. On success the list is reloaded from page 1 and user info is
     * refreshed; on failure only the dialog and refresh state are cleared.
     */
    private void method_jd(String rid) {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("rid", rid);
        new MHandler(this, APIConfig.resource_jd_item,
                params, false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message msg) {
                dialog.dismiss();
                listView.onRefreshComplete();
                switch (msg.what) {
                    case 0:
                        // Resetting page makes installData replace the whole list rather than
                        // append the reloaded page to it.
                        page = 1;
                        method_getList();// 重新获取数据
                        HttpMethodUtil.method_getUserInfo(MyAccountJDActivity.this);

                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void method_getList() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("page", "" + page);
        new MHandler(this, APIConfig.resoure_jd,
                params, false, null, null, true, false, new MHandler.DataCallBack() {

            @Override
            public void returnMessage(Message msg) {
                dialog.dismiss();
                listView.onRefreshComplete();
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        String datastring = bundle.getString("data");
                        if (datastring != null && !datastring.equals("")) {
                            ArrayList<DJBean> listData = new Gson().fromJson(
                                    datastring, new TypeToken<List<DJBean>>() {
                                    }.getType());
                            if (listData != null) {
                                installData(listData);
                            }
                        }

                        if (bundle.containsKey("page")) {
                            PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
                            // When page times numberofpage reaches totalcount (for example 2 × 10
                            // ≥ 15), load-more is marked finished and the footer removed;
                            // otherwise it stays available.
                            if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount()) {
                                listView.onLoadMoreComplete(true);
                                listView.removeFootView();
                            } else {
                                listView.onLoadMoreComplete(false);
                            }
                        }
                        break;

                    default:
                        // Undoes the load-more increment and releases the load-more state, so the
                        // same page can be retried.
                        if (page > 1) page--;
                        listView.onLoadMoreComplete(false);
                        break;
                }
            }
        });
    }

    private void installData(final List<DJBean> pageData) {
        if (pageData != null) {
            if (page != 1) {// 上拉加载
                datas.addAll(pageData);
                adapter.notifyDataSetChanged();
                // Posted so the selection runs after the list has taken in the new rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Position of the first newly added row: with 20 old and 10 new items,
                        // size 30 minus 10 gives 20.
                        int positon = datas.size() - pageData.size();
                        listView.setSelection(positon);
                    }
                });
            } else {// 列表头部刷新
                datas.clear();
                datas.addAll(pageData);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void OnLoadMore() {
        // RefreshListView calls this when the user reaches the end of the list; installData
        // appends the next page because page is no longer 1.
        page++;
        method_getList();
    }
}
