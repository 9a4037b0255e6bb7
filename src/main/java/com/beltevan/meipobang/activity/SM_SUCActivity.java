/*
 * Shows the detail of one matchmaking order, identified by an integer id and a status code passed
 * in the starting Intent. onCreate sets the title from the status and calls method_smDetail, whose
 * callback parses an OrderInfoDetail and hands it to showinfo. showinfo fills an upper block with
 * the other party's resource and a lower block with the current user's, stores the other side's
 * user and resource in showuser and otherres, then calls showMeipo, which fills the matchmaker
 * card and starts method_MeipoNewInfo to refresh its rating. The click handlers read those stored
 * fields and the tags set on the two resource rows, so they only carry data once the order has
 * loaded.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.OrderInfoDetail;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.entity.UserDetailsBean;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sm_suc)
public class SM_SUCActivity extends BaseActivity {
    /**
     * Order id as a string, built in onCreate from the int extra "data"; a missing extra yields
     * "0".
     */
    private String oid = "";
    /**
     * Status code from the int extra "data1"; only 2, 4, 5 and 6 change the title.
     */
    private int status;
    /**
     * Views of the upper block, filled in showinfo from the other party's resource.
     */
    @ViewInject(R.id.iv_head)
    private ImageView iv_heard;
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.iv_gender_tip)
    private ImageView iv_gender_tip;
    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;//人脉币
    @ViewInject(R.id.tv_money_pormpt)
    private TextView tv_money_pormpt;

    /**
     * Views of the lower block, filled in showinfo from the current user's own resource.
     */
    @ViewInject(R.id.iv_head_myres)
    private ImageView iv_heard_myres;
    @ViewInject(R.id.tv_city_myres)
    private TextView tv_city_myres;
    @ViewInject(R.id.tv_age_myres)
    private TextView tv_age_myres;
    @ViewInject(R.id.iv_gender_tip_myres)
    private ImageView iv_gender_tip_myres;
    @ViewInject(R.id.tv_nexus_myres)
    private TextView tv_nexus_myres;
    @ViewInject(R.id.tv_money_myres)
    private TextView tv_money_myres;//人脉币

    //说媒人
    @ViewInject(R.id.iv_head_meipo)
    private ImageView iv_head_meipo;
    @ViewInject(R.id.img_iscompany)
    private ImageView img_iscompany;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_success_num)
    private TextView tv_success_num;

    /**
     * Each row gets its Resources object as a tag in showinfo, and the row click handlers cast
     * that tag back, so before the order loads they pass a null tag.
     */
    @ViewInject(R.id.ll_res)
    private LinearLayout ll_res;
    @ViewInject(R.id.ll_res_my)
    private LinearLayout ll_res_my;

    /**
     * The other side's user in the order: to_userinfo when the current user sent it, from_userinfo
     * otherwise. It is set in showinfo and read by the report, matchmaker-head and chat-history
     * handlers.
     */
    private UserInfo showuser;
    /**
     * The other side's resource, chosen by the same rule, so it is the same object shown in the
     * upper block.
     */
    private Resources otherres;

    /**
     * 举报
     */
    @Event(R.id.btn_report)
    private void onReportClick(View view) {

        // Stays null until the order has loaded, and the null is still put in the bundle.
        MeiPoBean meipobean = null;
        if (showuser != null) {

            // Converts the user into a MeiPoBean by a JSON round trip, so only fields whose JSON
            // names match are carried over.
            meipobean = gson.fromJson(gson.toJson(showuser), MeiPoBean.class);
        }
        UserDetailsBean other = null;
        if (otherres != null) {
            // Same round trip for the resource, turning it into a UserDetailsBean.
            other = gson.fromJson(gson.toJson(otherres), UserDetailsBean.class);
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("data", meipobean);
        bundle.putSerializable("data2", other);

        openActivity(ReportActivity.class, bundle);

    }

    @Event(R.id.ll_res)
    private void onResClick(View view) {
        // Opens the user detail screen for the resource tagged on the upper row, with the issm
        // flag set to true.
        Resources res = (Resources) view.getTag();
        Intent intent = new Intent(SM_SUCActivity.this, UserDetailsActivity.class);
        intent.putExtra("data", res);
        intent.putExtra("issm", true);
        startActivity(intent);
    }

    @Event(R.id.ll_res_my)
    private void onRes2Click(View view) {
        // Same as onResClick, but for the lower row, which holds the user's own resource.
        Resources res = (Resources) view.getTag();
        Intent intent = new Intent(SM_SUCActivity.this, UserDetailsActivity.class);
        intent.putExtra("data", res);
        intent.putExtra("issm", true);
        startActivity(intent);
    }

    @Event(R.id.ll_head_meipo)
    private void meipoHeadClick(View view) {
        // Does nothing until the order detail has set showuser.
        if (showuser != null) {
            Intent intent = new Intent(SM_SUCActivity.this, MeipoDetailsActivity.class);
            MeiPoBean meipo = new Gson().fromJson(new Gson().toJson(showuser), MeiPoBean.class);
            intent.putExtra("data", meipo);
            startActivity(intent);
        }
    }

    /**
     * Created in onCreate; onReportClick depends on it, while meipoHeadClick and the callbacks
     * make their own Gson instances.
     */
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The right button opens the chat history for this order. The listener reads oid and
        // showuser at click time, so it sends the values loaded later, not the ones present now.
        ib_rightbtn.setVisibility(View.VISIBLE);
        ib_rightbtn.setText("聊天记录");
        ib_rightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SM_SUCActivity.this, ChatHistoryActivity.class);
                intent.putExtra("data", oid);
                intent.putExtra("data1",showuser);
                startActivity(intent);
            }
        });

        // Must run before method_smDetail, which sends oid in its request.
        oid = "" + getIntent().getIntExtra("data", 0);
        status = getIntent().getIntExtra("data1", 0);
        // Statuses 2 and 6 also hide the chat-history button; any status not listed keeps the
        // default title.
        switch (status) {
            case 2:
                tv_title.setText("申请失败");
                ib_rightbtn.setVisibility(View.GONE);
                break;
            case 4:
                tv_title.setText("说媒失败");
                break;
            case 5:
                tv_title.setText("说媒成功");
                break;
            case 6:
                tv_title.setText("说媒取消");
                ib_rightbtn.setVisibility(View.GONE);
                break;
        }

        // The detail request comes last, so gson and oid are already set when its reply and the
        // handlers use them.
        gson = new Gson();
        method_smDetail();
    }


    private void showinfo(OrderInfoDetail orderinfo) {
        // Compares the order's sender uid with the logged-in user's uid; the result decides which
        // resource goes on top and which user counts as the other side.
        boolean isfromMe = orderinfo.getFrom_uid().equals(getUserInfo().getUid());//是否我发出的

        //定位上下两个资源：上方为对方的资源，下方为我方的资源
        Resources top_res;
        Resources bom_res;

        // When the user sent the order, the receiver's resource goes on top; otherwise the
        // sender's does, so the upper block always shows the other party.
        if (isfromMe) {
            top_res = orderinfo.getTo_resinfo();
            bom_res = orderinfo.getFrom_resinfo();
        } else {
            top_res = orderinfo.getFrom_resinfo();
            bom_res = orderinfo.getTo_resinfo();
        }

        //初始化资源数据

        if (top_res != null) {
            ll_res.setTag(top_res);
            // The photo is loaded only when img_visible is exactly "0". A null or any other value
            // shows a placeholder head, and any sex other than "男" gets the woman image.
            if (top_res.getImg_visible() != null && top_res.getImg_visible().equals("0")) {
                ImageLoader.getInstance().displayImage("http://app.example" + top_res.getDefault_img(),
                        iv_heard, MyApplication.getInstance().options);
            } else {
                if (top_res.getSex().equals("男")) {
                    iv_heard.setImageResource(R.mipmap.info_head_hint_man);

                } else {
                    iv_heard.setImageResource(R.mipmap.info_head_hint_woman);
                }
            }

            tv_city.setText(TextUtils.setStringArgument(top_res.getCity()));
            tv_age.setText(top_res.getAge() + getString(R.string.age_unit));
            if (top_res.getSex().equals("男")) {
                iv_gender_tip.setImageResource(R.mipmap.man);
            } else {
                iv_gender_tip.setImageResource(R.mipmap.girl);
            }
            // The nexus code is turned into display text through an option list read from the
            // local database under "nexus"; the lower block reads the list again.
            ArrayList<Option> nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(SM_SUCActivity.this), "nexus");
            tv_nexus.setText(HelperUtil.MapValue(nextops, top_res.getNexus()));

            // Money types "2" and "3" put different prefixes before the amount. Any other value
            // shows the no-money text and also writes a prompt into tv_money_pormpt, which the
            // status switch below replaces for statuses 2, 4, 5 and 6.
            switch (top_res.getMoney_type()) {
                case "2":
                    tv_money.setText(getString(R.string.resource_money_hua) + top_res.getMoney());
                    break;
                case "3":
                    tv_money.setText(getString(R.string.resource_money_zhuan) + top_res.getMoney());
                    break;
                default:
                    tv_money_pormpt.setText(R.string.sm_mony_promt_no);
                    tv_money.setText(R.string.reource_no_money);
                    break;
            }
        }
        if (bom_res != null) {
            ll_res_my.setTag(bom_res);
            // Unlike the upper block, the own photo is always requested, without checking
            // img_visible.
            ImageLoader.getInstance().displayImage("http://app.example" + bom_res.getDefault_img(),
                    iv_heard_myres, MyApplication.getInstance().options);

            tv_city_myres.setText(TextUtils.setStringArgument(bom_res.getCity()));
            tv_age_myres.setText(bom_res.getAge() + getString(R.string.age_unit));
            if (bom_res.getSex().equals("男")) {
                iv_gender_tip_myres.setImageResource(R.mipmap.man);
            } else {
                iv_gender_tip_myres.setImageResource(R.mipmap.girl);
            }
            ArrayList<Option> nextops = HelperUtil.getDataFromDB(new ResourceDaoImpl(SM_SUCActivity.this), "nexus");
            tv_nexus_myres.setText(HelperUtil.MapValue(nextops, bom_res.getNexus()));


            // The same codes map to the opposite prefixes from the upper block, so one order reads
            // in reverse for each side. Other values show the no-money text and leave the prompt
            // alone.
            switch (bom_res.getMoney_type()) {
                case "2":
                    tv_money_myres.setText(getString(R.string.resource_money_zhuan) + bom_res.getMoney());
                    break;
                case "3":
                    tv_money_myres.setText(getString(R.string.resource_money_hua) + bom_res.getMoney());
                    break;
                default:
                    tv_money_myres.setText(R.string.reource_no_money);
                    break;
            }


        }

        // The other side is the receiver when the user sent the order and the sender otherwise, so
        // otherres always equals top_res.
        if (isfromMe) {
            showuser = orderinfo.getTo_userinfo();
            otherres = orderinfo.getTo_resinfo();
        } else {
            showuser = orderinfo.getFrom_userinfo();
            otherres = orderinfo.getFrom_resinfo();
        }

        // Must follow the assignments above, because showMeipo reads showuser.
        showMeipo();

        // The prompt follows the status in the server's order detail, not the status extra used
        // for the title.
        switch (orderinfo.getStatus()) {
            case 2:
                if (isfromMe) {
                    tv_money_pormpt.setText("对方媒婆婉拒了您的说媒请求！");
                } else {
                    tv_money_pormpt.setText("您婉拒了对方媒婆的说媒请求！");
                }

                break;
            case 4:
                tv_money_pormpt.setText("本次说媒失败");
                break;
            case 5:
                // For a successful order, the amount gets the currency unit and a minus sign for
                // the paying side: type 2 is negative for the sender, type 3 for the receiver. For
                // example, money 100 with type 2 gives unit + "-100" when the user sent the order
                // and unit + "100" otherwise; any other type shows unit + "0".
                String mony = String.valueOf(orderinfo.getMoney());
                switch (orderinfo.getMoney_type()) {
                    case 2:
                        if (isfromMe) {
                            mony = getString(R.string.price_unit) + "-" + mony;
                        } else {
                            mony = getString(R.string.price_unit) + mony;
                        }
                        break;
                    case 3:
                        if (isfromMe) {
                            mony = getString(R.string.price_unit) + mony;
                        } else {
                            mony = getString(R.string.price_unit) + "-" + mony;
                        }
                        break;
                    default:
                        mony = getString(R.string.price_unit) + "0";
                        break;
                }

                String str = String.format(getString(R.string.sm_mony_promt_zhuan3), mony);
                tv_money_pormpt.setText(str);
                // The span to recolour with themeColor runs from the first index of the amount
                // text in the formatted prompt to that index plus its length.
                int start = str.indexOf(mony);
                int end = start + mony.length();


                HelperUtil.changeTextpartColor(tv_money_pormpt, getResources().getColor(R.color.themeColor),
                        start, end);


                break;
            case 6:
                if (isfromMe) {
                    tv_money_pormpt.setText("您取消了说媒请求！");
                } else {
                    tv_money_pormpt.setText("对方媒婆取消了说媒请求！");
                }

                break;
        }

    }

    /**
     * Does nothing if showuser is null. The rating refresh starts first, but its reply arrives
     * later and overwrites the rating shown here from the cached user.
     */
    private void showMeipo() {
        if (showuser != null) {
            method_MeipoNewInfo();
            // The company icon is hidden when the company field is null, empty or "0", and shown
            // for any other value.
            if (showuser.getCompany() == null || showuser.getCompany().equals("") || showuser.getCompany().equals("0")) {
                img_iscompany.setVisibility(View.GONE);
            } else {
                img_iscompany.setVisibility(View.VISIBLE);//否则显示图标
            }
            ImageLoader.getInstance().displayImage("http://app.example" + showuser.getHead_img(),
                    iv_head_meipo, MyApplication.getInstance().options);
            tv_name.setText(TextUtils.setStringArgument(showuser.getNack_name()));

            String integral = showuser.getUser_integral();
            // Null, empty, "0" and "0.0" all count as no rating and show a placeholder; any other
            // value gets the unit suffix.
            if (integral == null || integral.equals("") || integral.equals("0") || integral.equals("0.0")) {
                integral = "尚无评分";
            } else {
                integral += "分";
            }
            tv_integral.setText(integral);
            tv_address.setText(TextUtils.setStringArgument(showuser.getAddress()));
            tv_success_num.setText(showuser.getSuccess_num() + "次");
        }
    }


    /**
     * 更新信息
     */
    private void method_MeipoNewInfo() {
        // Requests the matchmaker's current profile by uid, together with the user's code.
        RequestParams params = new RequestParams();
        params.put("uid", showuser.getUid());
        params.put("ucode", getCode());

        // The loading dialog is dismissed on the first reply, whatever its result.
        final Dialog dialog = DialogUtil.loadingDialog(SM_SUCActivity.this, null, false);

        new MHandler(SM_SUCActivity.this, "http://app.example/api.php/user/userView",
                params, false, null, null, true, false,
                new MHandler.DataCallBack() {

                    @Override
                    public void returnMessage(Message message) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Only what 0 is handled; other results just close the dialog and leave
                        // the cached rating on screen.
                        switch (message.what) {
                            case 0:

                                String str = message.getData().getString("data");
                                if (str != null && !str.equals("")) {
                                    MeiPoBean data = new Gson().fromJson(str, MeiPoBean.class);
                                    if (!Common.empty(data)) {
                                        String integral = data.getUser_integral();
                                        if (integral == null || integral.equals("") || integral.equals("0") || integral.equals("0.0")) {
                                            integral = "尚无评分";
                                        } else {
                                            // A real rating is written back into showuser, so
                                            // later report or chat-history clicks carry the fresh
                                            // value; a zero rating leaves the cached one.
                                            if (showuser != null) {
                                                showuser.setUser_integral(integral);
                                            }
                                            integral += "分";
                                        }
                                        tv_integral.setText(integral);
                                    }
                                }
                                break;
                        }
                    }
                });
    }


    /**
     * 获取订单信息详情
     */
    private void method_smDetail() {
        // Loads the order identified by oid; the parsed detail drives the whole screen through
        // showinfo.
        final Dialog dialog = DialogUtil.loadingDialog(SM_SUCActivity.this, null, false);


        RequestParams params = new RequestParams();
        params.add("oid", oid);
        params.put("ucode", getCode());

        new MHandler(SM_SUCActivity.this, APIConfig.order_sm_detail,
                params, false, null, null, true, false,
                new MHandler.DataCallBack() {

                    @Override
                    public void returnMessage(Message message) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // A reply other than what 0, an empty payload or a null parse leaves the
                        // views as the layout defines them, with only the title set.
                        switch (message.what) {
                            case 0:
                                Bundle bd = message.getData();
                                if (bd != null) {
                                    String str = bd.getString("data");
                                    if (str != null && !str.equals("")) {
                                        OrderInfoDetail resutl = new Gson()
                                                .fromJson(
                                                        str,
                                                        OrderInfoDetail.class);
                                        if (resutl != null) {
                                            showinfo(resutl);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                });
    }

}
