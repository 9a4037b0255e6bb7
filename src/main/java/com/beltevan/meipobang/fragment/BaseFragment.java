package com.beltevan.meipobang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltevan.meipobang.util.UserInfo;
import com.beltevan.meipobang.util.UserInfoManage;

import org.simple.eventbus.EventBus;
import org.xutils.x;

/**
 * Fragment 基类:xUtils 注入、事件注册
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. Moving one side means moving the other,
        // or the bus keeps a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 对用户可见时加载数据
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This runs every time the page becomes visible, not once. It can come before
        // onCreateView, so lazyLoad must cope with views not yet created.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) lazyLoad();
    }

    protected abstract void lazyLoad();

    public UserInfo getUserInfo() {
        return UserInfoManage.getUserInfo(getActivity());
    }

    // 当前用户的 ucode
    public String getCode() {
        UserInfo user = getUserInfo();
        // Null when getUserInfo returns null.
        return user == null ? null : user.getUcode();
    }
}
