/*
 * Lists the employees of one agency page by page. onCreate reads the agency uid passed as "sid"
 * and initView wires a vertical XRecyclerView. Its refresh and load-more listeners change the
 * shared page counter before calling getData, and then the first page is requested. Each response
 * stops both loading indicators, replaces the list on page 1 or appends to it otherwise, and uses
 * the returned paging data to turn off further loading.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.adapter.MatrimonialAgencyEmployeeAdapter;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 点击查看员工详情*
 */
@ContentView(R.layout.activity_matrimonial_agency_employee)
public class MatrimonialAgencyEmployeeActivity extends BaseActivity
{
	@ViewInject(R.id.recyclerview_data)
	private XRecyclerView recyclerview_data;
	/**
	 * Page to request next; refresh sets it to 1, load-more raises it, and a failed request lowers
	 * it back.
	 */
	private int page = 1;
	MatrimonialAgencyEmployeeAdapter mAdapter;
	/**
	 * 单位uid
	 */
	private String sid;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tv_title.setText("旗下员工列表");
		sid = getIntent().getStringExtra("sid");
		initView();
		getData();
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
				page = 1;
				getData();
			}

			@Override
			public void onLoadMore()
			{
				// Raised before the request so getData sends the new page; the default branch
				// undoes it on failure, so the next pull asks for the same page again.
				page++;
				getData();
			}
		});
		mAdapter = new MatrimonialAgencyEmployeeAdapter(this);

		recyclerview_data.setAdapter(mAdapter);
	}

	/**
	 * 获取机构员工列表*
	 */
	private void getData()
	{
		final Dialog dialog = DialogUtil.loadingDialog(MatrimonialAgencyEmployeeActivity.this, null, false);
		RequestParams rParams = new RequestParams();
		rParams.put("ucode", getCode());
		rParams.put("sid", sid);
		rParams.put("page", page + "");

		new MHandler(MatrimonialAgencyEmployeeActivity.this, // 上下文
				"/api.php/user/companyUsers", // 接口地址
				rParams, // 参数
				false,
				null,
				null,
				true,
				false,
				new MHandler.DataCallBack()
				{
					@Override
					public void returnMessage(Message msg)
					{
						// Both indicators are stopped on every response, successful or not, so
						// whichever gesture started the request ends.
						dialog.dismiss();
						recyclerview_data.refreshComplete();
						recyclerview_data.loadMoreComplete();
						switch (msg.what)
						{
							case 0:
								Bundle bundle = msg.getData();
								String data = bundle.getString("data"); // 成功返回的数据
								if (data != null && !data.equals(""))
								{
									java.lang.reflect.Type type = new TypeToken<List<MeiPoBean>>()
									{
									}.getType();
									ArrayList<MeiPoBean> listData = new Gson().fromJson(data, type);
									// Page 1 comes from onCreate or a refresh, so old rows are
									// dropped and the no-more state is cleared before the new rows
									// go in.
									if (page == 1)
									{// 下拉刷新
										mAdapter.getData().clear();
										recyclerview_data.resetMoreStatus(); // 重置加载更多

									}
									if (!Common.empty(listData))
										mAdapter.getData().addAll(listData);
									mAdapter.notifyDataSetChanged();
								}
								if (bundle.containsKey("page"))
								{
									PageInfo pageInfo = new Gson().fromJson(bundle.getString("page"), PageInfo.class);
									// Stops loading once the pages seen cover the total: with 10
									// per page and 25 in all, page 2 gives 20 (more allowed) and
									// page 3 gives 30 (no more).
									if (pageInfo.getPage() * pageInfo.getNumberofpage() >= pageInfo.getTotalcount())
									{
										recyclerview_data.noMoreLoading();
									}
								} else
								{
									recyclerview_data.loadMoreComplete();
								}
								break;
							default:
								// The guard keeps page from going below 1 when the first page
								// fails.
								if (page > 1)
									page--;
								break;
						}
					}
				});
	}
}
