/*
 * Screen fragment whose layout and click handling are wired by xUtils annotations rather than by
 * listeners set in code. Two of its four rows each start another activity, and the other two pop a
 * congratulation dialog whose callback does nothing. It also subscribes to the "login_suc"
 * EventBus tag but only logs when that event arrives, and its lazy-load hook is empty.
 */
package com.beltevan.meipobang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.MeipomenActivity;
import com.beltevan.meipobang.activity.MeiyouQuanActivity;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.Logger;
import com.beltevan.meipobang.util.UserInfo;

import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_find)
public class FindFragment extends BaseFragment {


    private View rootView;
    private UserInfo userInfo;
    private PopupWindow guidePopupWindow;
    @ViewInject(R.id.ll_getgirl)
    private LinearLayout ll_getgirl;
    @ViewInject(R.id.ll_getboys)
    private LinearLayout ll_getboys;
    @ViewInject(R.id.ll_meipo_meng)
    private LinearLayout ll_meipomeng;
    @ViewInject(R.id.ll_friends_quan)
    private LinearLayout ll_friends_quan;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * xUtils binds clicks on the view with this id to this method by reflection, so the handler
     * may stay private and its name is never called directly.
     */
    @Event(R.id.ll_friends_quan)
    private void FriendMessage(View v) {
        Intent intent_mei = new Intent(getActivity(), MeiyouQuanActivity.class);
        getActivity().startActivity(intent_mei);
    }

    @Event(R.id.ll_meipo_meng)
    private void MeipoMessage(View v) {
        Intent intent_meipo = new Intent(getActivity(), MeipomenActivity.class);
        getActivity().startActivity(intent_meipo);
    }

    @Event(R.id.ll_getgirl)
    private void GotGirlInfo(View v) {
        DialogUtil dialogUtil = new DialogUtil(getActivity());
        // The callback ignores the result, so whichever button is chosen, nothing further happens
        // in this fragment.
        dialogUtil.commonDialog2(2, "恭喜你！", getString(R.string.cancel), getString(R.string.find_sure), null, getString(R.string.find_getgirl_info), new DialogUtil.DialogCallBack() {
            @Override
            public void resulthandlerI(int result) {
            }
        });

    }

    @Event(R.id.ll_getboys)
    private void GotBoyInfo(View v) {
        DialogUtil dialogUtil = new DialogUtil(getActivity());
        // Same dialog as the girl row; only the message string passed in differs.
        dialogUtil.commonDialog2(2, "恭喜你！", getString(R.string.cancel), getString(R.string.find_sure), null, getString(R.string.find_getboy_info), new DialogUtil.DialogCallBack() {
            @Override
            public void resulthandlerI(int result) {
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("");
    }

    /*******
     * @Use:EventBus 处理方法
     */
    @Subscriber(tag = "login_suc")
    @SuppressWarnings("unused")//取消方法无引用警告
    private void logfresh(String login_suc) {
        // Only a log line is written; the String payload delivered with the "login_suc" post is
        // not read.
        Logger.i("Myframe", "logfresh");
    }
}
