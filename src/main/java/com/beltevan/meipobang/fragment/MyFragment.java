/*
 * Shows the signed-in user's profile screen. When the view is created, and again on each
 * "login_suc" bus event, showBaseInfo reads the current user from the CommParam singleton. It
 * fills the injected views with the avatar, background, name, company, gender icon, order count,
 * location, score and two counts. The header, settings and four list rows are bound by xUtils
 * @Event and each starts its own activity. initGuide runs a four-image tap-through overlay once,
 * keyed by a shared-preference flag.
 */
package com.beltevan.meipobang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.EditUserinfoActivity;
import com.beltevan.meipobang.activity.MyAccountsActivity;
import com.beltevan.meipobang.activity.MyCollectActivity;
import com.beltevan.meipobang.activity.MyMeiyouActivity;
import com.beltevan.meipobang.activity.MySingleActivity;
import com.beltevan.meipobang.activity.SettingActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.PopupWindowUtils;
import com.beltevan.meipobang.util.SPUtils;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的
 */
@ContentView(R.layout.fragment_my) public class MyFragment extends BaseFragment {

    /**
     * Bound by xUtils from the fragment_my layout by ID, so they stay null until injection has
     * run; showBaseInfo writes to all of them and must not run before the view exists.
     */
    @ViewInject(R.id.rl_bg) private ImageView rl_bg;
    @ViewInject(R.id.iv_head) private ImageView img_head;
    @ViewInject(R.id.tv_name) private TextView tv_name;
    @ViewInject(R.id.img_iscompany) private ImageView img_iscompany;
    @ViewInject(R.id.tv_company_name) private TextView tv_company_name;
    @ViewInject(R.id.iv_gender_tip) private ImageView iv_gender_tip;
    @ViewInject(R.id.tv_success_num) private TextView tv_success_num;
    @ViewInject(R.id.tv_location) private TextView tv_location;
    @ViewInject(R.id.tv_points) private TextView points;
    @ViewInject(R.id.tv_friend_count) private TextView tv_friend_count;
    @ViewInject(R.id.tv_res_count) private TextView tv_res_count;

    /**
     * Taken from PopupWindowUtils' shared state right after the popup is created, so the final
     * guide tap can dismiss that same window.
     */
    private PopupWindow guidePopupWindow;

    private UserInfo userInfo;

    private View rootView;

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Fills the views as soon as they exist; the login_suc subscriber below repeats this
        // later.
        showBaseInfo();
    }

    @Override protected void lazyLoad() {

    }

    /**
     * 功能导航
     */
    private void initGuide(View view) {
        // The flag defaults to true, so the guide shows when nothing is stored. It becomes false
        // only on the fourth tap, so leaving mid-guide brings the guide back next time.
        Boolean is_first_in_my_fragment = (Boolean) SPUtils.get(getActivity(), "is_first_in_my_fragment", true);
        if (is_first_in_my_fragment) {
            PopupWindowUtils.createPopupWindow(getActivity(), R.drawable.img_my_fragment_1);
            guidePopupWindow = PopupWindowUtils.getmPopupWindow();
            // Each tap swaps in the next image and installs the next step's listener. Tap 1 shows
            // image 2, tap 2 shows image 3, tap 3 shows image 4, and tap 4 saves the flag,
            // dismisses the popup and clears the helper's state.
            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    PopupWindowUtils.setImage(R.drawable.img_my_fragment_2);
                    PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            PopupWindowUtils.setImage(R.drawable.img_my_fragment_3);
                            PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    PopupWindowUtils.setImage(R.drawable.img_my_fragment_4);
                                    PopupWindowUtils.setOnclickListten(new View.OnClickListener() {
                                        @Override public void onClick(View v) {
                                            SPUtils.put(getActivity(), "is_first_in_my_fragment", false);
                                            guidePopupWindow.dismiss();
                                            PopupWindowUtils.clean();
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });
            // Shown at the top-left of the window that holds view, after the first listener is
            // already in place.
            guidePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    //编辑个人信息
    @Event(R.id.rl_head) private void onEditUserinfClick(View v) {
        // Each click handler here only starts its activity from the host activity's context and
        // expects no result back.
        getActivity().startActivity(new Intent(getActivity(), EditUserinfoActivity.class));
    }

    //设置
    @Event(R.id.tv_fragment_my_setting) private void onSettingClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Event(R.id.ll_accounts) private void onAccountsClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), MyAccountsActivity.class));
    }

    @Event(R.id.ll_my_meiyou) private void onMeiyouClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), MyMeiyouActivity.class));
    }

    @Event(R.id.ll_single) private void onSingleClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), MySingleActivity.class));
    }

    @Event(R.id.ll_collect) private void onCollectClick(View v) {
        getActivity().startActivity(new Intent(getActivity(), MyCollectActivity.class));
    }

    /**
     * 填充基础数据
     */
    private void showBaseInfo() {
        // A null user leaves every view as inflated, with no placeholder text set.
        userInfo = CommParam.getInstance().getUser();
        if (userInfo != null) {
            // A company value of "0" hides the company badge and name. Any other value shows both.
            if (userInfo.getCompany().equals("0")) {
                img_iscompany.setVisibility(View.GONE);
                tv_company_name.setVisibility(View.GONE);
            } else {
                img_iscompany.setVisibility(View.VISIBLE);
                tv_company_name.setVisibility(View.VISIBLE);
            }
            //头像
            ImageLoader.getInstance()
                    .displayImage("http://app.example" + userInfo.getHead_img(), img_head,
                            MyApplication.getInstance().options);
            // The same head image path, appended to a fixed base prefix, feeds both the avatar and
            // the background view with the app-wide display options.
            ImageLoader.getInstance()
                    .displayImage("http://app.example" + userInfo.getHead_img(), rl_bg,
                            MyApplication.getInstance().options);

            tv_name.setText(TextUtils.setStringArgument(userInfo.getNack_name()));
            // The company name is trimmed after TextUtils.setStringArgument; its visibility was
            // already decided by the company flag above.
            tv_company_name.setText(TextUtils.setStringArgument(userInfo.getCompany_name()).trim());

            // A sex value of "0" picks the man icon; any other value, including an empty one,
            // picks the girl icon.
            if (userInfo.getSex().equals("0")) {
                iv_gender_tip.setImageResource(R.mipmap.man);
            } else {
                iv_gender_tip.setImageResource(R.mipmap.girl);
            }
            //完成订单
            tv_success_num.setText(String.format(getString(R.string.suc_num), userInfo.getSuccess_order()));
            //工作地点
            tv_location.setText(TextUtils.setStringArgument(userInfo.getAddress()));
            //积分
            String intergal = userInfo.getUser_integral();
            // Null, empty, "0" and "0.0" all count as no score and show "尚无评分" (no score yet). Any
            // other value gets the unit 分 appended, so "4.5" becomes "4.5分".
            if (intergal == null || intergal.equals("") || intergal.equals("0") || intergal.equals("0.0")) {
                intergal = "尚无评分";
            } else {
                intergal += "分";
            }
            points.setText(intergal);

            // The friend and resource counts share the num_of_person format string.
            tv_friend_count.setText(String.format(getString(R.string.num_of_person), userInfo.getFriend_count()));
            tv_res_count.setText(String.format(getString(R.string.num_of_person), userInfo.getRes_count()));
        }
    }

    /**
     * Re-fills the profile when a login_suc event is posted; msg is not read.
     */
    @Subscriber(tag = "login_suc") private void logfresh(String msg) {
        Logger.i("Myframe", "logfresh");
        showBaseInfo();
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("");
    }
}
