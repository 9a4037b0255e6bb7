/*
 * Shows the agency's promotional pictures screen: onCreate sets the title and initView attaches a
 * vertical XRecyclerView to a MatrimonialAgencyPromotePicAdapter. No request is made here and both
 * loading listeners have empty bodies, so pull and load-more gestures change nothing in the list.
 */
package com.beltevan.meipobang.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MatrimonialAgencyPromotePicAdapter;
import com.library.shenglin.mylibrary.xrecyclerview.XRecyclerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 点击宣传图片
 */
@ContentView(R.layout.activity_matrimonial_agency_promote_pic)
public class MatrimonialAgencyPromotePicActivity extends BaseActivity
{
	@ViewInject(R.id.recyclerview_data)
	private XRecyclerView recyclerview_data;
	MatrimonialAgencyPromotePicAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_title.setText("宣传图片");
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView()
	{
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview_data.setLayoutManager(layoutManager);
		// 刷新样式
		recyclerview_data.setRefreshProgressStyle(22);
		// 加载更多样式
		recyclerview_data.setLaodingMoreProgressStyle(7);
		recyclerview_data.setLoadingListener(new XRecyclerView.LoadingListener()
		{
			@Override
			public void onRefresh()
			{
			}

			@Override
			public void onLoadMore()
			{
			}
		});
		// The adapter receives this activity and is attached only after the layout manager is set,
		// as in the employee list.
		mAdapter = new MatrimonialAgencyPromotePicAdapter(this);

		recyclerview_data.setAdapter(mAdapter);
	}
}
