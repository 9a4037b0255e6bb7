package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.OrderInfoDetail;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 单个媒婆信息Acvitity
 * 
 * 
 */
@ContentView(R.layout.activity_sm_grade)
public class SM_GradeActivity extends BaseActivity {

	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_integral)
	private TextView tv_integral;
	@ViewInject(R.id.ratingBar)
	private RatingBar rb;

	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_success_num)
	private TextView tv_success_num;

	@ViewInject(R.id.iv_head_meipo)
	private ImageView iv_head_meipo;

	@ViewInject(R.id.img_iscompany)
	private ImageView img_iscompany;// 公司认证，根据传回数据显示

	private MeiPoBean data;

	/**
	 * 传入的订单id
	 */
	private String oid = "5";
	private String to_uid;

	@Event(R.id.tv_submit)
	private void onSubmitClick(View v) {
		method_evaluate();
	}

	@Event(R.id.iv_head_meipo)
	private void meipoHeadClick(View v) {
		// The head image opens the detail page only after the profile reply has been parsed.
		if (data != null) {
			Intent intent = new Intent(this, MeipoDetailsActivity.class);
			intent.putExtra("data", data);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_title.setText("评分");
		// The order id arrives as an int extra and is sent as text. A missing extra becomes "0",
		// replacing the initial "5".
		oid = getIntent().getIntExtra("data", 0) + "";
		// Id of the user being rated; it is the uid sent in the profile request below.
		to_uid = getIntent().getStringExtra("data1");
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Keeps the rating at one star or more, so the score sent on submit is never zero.
				if (rating <= 0.0f) {
					rb.setRating(1.0f);
				}
			}
		});
		method_MeipoNewInfo();
	}

	private void method_MeipoNewInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", to_uid);
		params.put("ucode", getCode());
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);

		new MHandler(SM_GradeActivity.this, "http://app.example/api.php/user/userView",
				params, false, null, null, true, false,
				new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message message) {
						// The loading dialog closes on any reply, but only what == 0 updates the
						// screen; other codes leave the fields as laid out.
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (message.what) {
						case 0:// 正确返回

							String datastring = message.getData().getString(
									"data");
							if (datastring != null && !datastring.equals("")) {
								data = new Gson().fromJson(datastring,
										MeiPoBean.class);
								if (!Common.empty(data)) {
									showinfo(data);
								}
							}
							break;
						}
					}
				});
	}

	private void showinfo(MeiPoBean showuser) {
		if (showuser != null) {

			// The company badge shows for any value other than null, empty or "0".
			if (showuser.getCompany() != null
					&& !showuser.getCompany().equals("")
					&& !showuser.getCompany().equals("0")) {
				img_iscompany.setVisibility(View.VISIBLE);
			} else {
				img_iscompany.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(
					"http://app.example" + showuser.getHead_img(), iv_head_meipo,
					MyApplication.getInstance().options);
			tv_name.setText(TextUtils.setStringArgument(showuser.getNack_name()));
			String intergal = showuser.getUser_integral();
			// Null, empty, "0" and "0.0" all mean no score yet. Any other value gets the unit
			// appended, so "4.5" shows as "4.5分".
			if (intergal == null || intergal.equals("") || intergal.equals("0")
					|| intergal.equals("0.0")) {
				intergal = "尚无评分";
			} else {
				intergal += "分";
			}

			tv_integral.setText(intergal);
			tv_address.setText(TextUtils.setStringArgument(showuser.getAddress()));
			// Falls back to the location address when the profile address is null or empty,
			// overwriting the text set just above.
			if (showuser.getAddress() == null
					|| showuser.getAddress().equals("")) {
				tv_address.setText(TextUtils.setStringArgument(showuser
						.getLocation_address()));
			}
			tv_success_num.setText(showuser.getSuccess_num() + "次");

		}
	}

	private void showinfo(OrderInfoDetail orderInfoDetail) {
		UserInfo showuser = null;// 显示的信息
		// Shows the other party: the recipient if the current user created the order, otherwise
		// the creator.
		if (orderInfoDetail.getFrom_uid().equals(getUserInfo().getUid())) {
			showuser = orderInfoDetail.getTo_userinfo();
		} else {
			showuser = orderInfoDetail.getFrom_userinfo();
		}

		if (showuser != null) {

			if (showuser.getCompany() != null
					&& !showuser.getCompany().equals("")
					&& !showuser.getCompany().equals("0")) {
				img_iscompany.setVisibility(View.VISIBLE);
			} else {
				img_iscompany.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(
					"http://app.example" + showuser.getHead_img(), iv_head_meipo,
					MyApplication.getInstance().options);
			tv_name.setText(TextUtils.setStringArgument(showuser.getNack_name()));
			String intergal = showuser.getUser_integral();
			if (intergal == null || intergal.equals("") || intergal.equals("0")
					|| intergal.equals("0.0")) {
				intergal = "尚无评分";
			} else {
				intergal += "分";
			}

			tv_integral.setText(intergal);
			tv_address.setText(TextUtils.setStringArgument(showuser.getAddress()));
			tv_success_num.setText(showuser.getSuccess_num() + "次");

		}
	}

	/**
	 * 获得一个信息订单详细
	 */
	private void method_smDetail() {
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		RequestParams params = new RequestParams();
		params.add("oid", oid);
		params.put("ucode", getCode());

		new MHandler(this, APIConfig.order_sm_detail, params, false, null,
				null, true, false, new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (message.what) {
						case 0:// 正确返回
							Bundle bundle = message.getData();
							if (bundle != null) {
								String data = bundle.getString("data");
								if (data != null && !data.equals("")) {
									OrderInfoDetail orderInfoDetail = new Gson()
											.fromJson(data,
													OrderInfoDetail.class);
									if (orderInfoDetail != null) {
										showinfo(orderInfoDetail);
									}
								}
							}
							break;
						}

					}
				});
	}

	private void method_evaluate() {
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		RequestParams params = new RequestParams();
		params.add("oid", oid);
		params.put("ucode", getCode());
		// The float rating is truncated to whole stars, so 3.5 is sent as 3. The listener in
		// onCreate keeps it at 1 or above.
		params.put("evaluate", (int) rb.getRating());
		new MHandler(this, APIConfig.order_sm_grade, params, false, null, null,
				true, false, new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message message) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (message.what) {
						case 0:// 正确返回
							// Posted before finishing so listeners on "tag_recMsg" can refresh
							// once the score is accepted.
							EventBus.getDefault().post("suc", "tag_recMsg");
							myfinish();
							break;
						}

					}
				});
	}
}
