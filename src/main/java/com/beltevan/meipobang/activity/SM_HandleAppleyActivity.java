package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.OrderInfoDaoImpl;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.OrderInfoDetail;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 处理相亲申请Activity
 * 
 * 
 */
@ContentView(R.layout.activity_handle_apply_sm)
public class SM_HandleAppleyActivity extends BaseActivity {

	@ViewInject(R.id.btn_cancle)
	private Button btn_cancle;
	@ViewInject(R.id.iv_head)
	private ImageView iv_heard;
	@ViewInject(R.id.iv_head_myres)
	private ImageView iv_heard_myres;
	@ViewInject(R.id.iv_gender_tip)
	private ImageView iv_gender_tip;
	@ViewInject(R.id.iv_gender_tip_myres)
	private ImageView iv_gender_tip_myres;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	@ViewInject(R.id.tv_city_myres)
	private TextView tv_city_myres;
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.tv_age_myres)
	private TextView tv_age_myres;
	@ViewInject(R.id.tv_nexus)
	private TextView tv_nexus;
	@ViewInject(R.id.tv_nexus_myres)
	private TextView tv_nexus_myres;
	@ViewInject(R.id.tv_input)
	private TextView tv_input;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	@ViewInject(R.id.tv_money_myres)
	private TextView tv_money_myres;
	@ViewInject(R.id.tv_money_pormpt)
	private TextView tv_money_pormpt;
	@ViewInject(R.id.ll_handlerother)
	private LinearLayout ll_handlerother;
	@ViewInject(R.id.ll_res)
	private LinearLayout ll_res;
	@ViewInject(R.id.ll_res_my)
	private LinearLayout ll_res_my;

	/**
	 * 传入的订单id
	 */
	private String oid = "5";

	private OrderInfoDetail orderInfoDetail;

	@Event(R.id.btn_handle_disaggre)
	private void onHandleBtnDisAgreeClick(View v) {
		// Status "2" rejects the application.
		method_smAgree("2");
	}

	@Event(R.id.btn_handle_agree)
	private void onHandleBtnAgreeClick(View v) {
		// Status "3" accepts it, and the reply handler then opens the chat.
		method_smAgree("3");
	}

	@Event(R.id.btn_cancle)
	private void onCancleClick(View v) {
		new DialogUtil(this).commonDialog2(2, null, getString(R.string.cancel),
				getString(R.string.sure), null,
				getString(R.string.dialog_cancle_sm_prompt),
				new DialogUtil.DialogCallBack() {
					@Override
					public void resulthandlerI(int resultid) {
						// Only result 2 from the dialog confirms the cancel.
						if (resultid == 2) {
							method_smCancle();
						}
					}
				});
	}

	@Event(R.id.ll_res)
	private void onResClick(View v) {
		// The tag is the other party's resource, set in showinfo once the order detail has loaded.
		Resources res = (Resources) v.getTag();

		Intent intent = new Intent(SM_HandleAppleyActivity.this,
				UserDetailsActivity.class);
		intent.putExtra("data", res);
		intent.putExtra("issm", true);
		startActivity(intent);
	}

	@Event(R.id.ll_res_my)
	private void onRes2Click(View v) {
		// The tag is the current user's own resource, set in showinfo.
		Resources res = (Resources) v.getTag();

		Intent intent = new Intent(SM_HandleAppleyActivity.this,
				UserDetailsActivity.class);
		intent.putExtra("data", res);
		intent.putExtra("issm", true);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tv_title.setText("申请相亲");
		// The order id arrives as an int extra and is sent as text; a missing extra becomes "0".
		oid = getIntent().getIntExtra("data", 0) + "";

		method_smDetail();
	}

	private void showinfo() {
		boolean isfromMe = false;

		Resources resource1 = null;
		Resources resource2 = null;// 我的Resource

		// The creator of the order sees their own resource as resource2 and gets the cancel
		// button. The recipient gets the accept and reject buttons instead.
		if (orderInfoDetail.getFrom_uid().equals(getUserInfo().getUid())) {
			isfromMe = true;
		}
		if (isfromMe) {
			resource1 = orderInfoDetail.getTo_resinfo();
			resource2 = orderInfoDetail.getFrom_resinfo();
			btn_cancle.setVisibility(View.VISIBLE);
		} else {
			resource1 = orderInfoDetail.getFrom_resinfo();
			resource2 = orderInfoDetail.getTo_resinfo();
			ll_handlerother.setVisibility(View.VISIBLE);
		}
		String money = "";
		if (resource1 != null) {
			ll_res.setTag(resource1);
			// The photo is shown only when img_visible is "0"; otherwise a placeholder is picked
			// by sex.
			if (resource1.getImg_visible() != null
					&& resource1.getImg_visible().equals("0")) {
				ImageLoader.getInstance().displayImage(
						"http://app.example" + resource1.getDefault_img(),
						iv_heard, MyApplication.getInstance().options);
			} else {
				if (resource1.getSex().equals("男")) {
					iv_heard.setImageResource(R.mipmap.info_head_hint_man);
				} else {
					iv_heard.setImageResource(R.mipmap.info_head_hint_woman);
				}
			}
			tv_city.setText(TextUtils.setStringArgument(resource1.getCity()));
			tv_age.setText(TextUtils.setStringArgument(resource1.getAge()
					+ getString(R.string.age_unit)));
			if (resource1.getSex().equals("男")) {
				iv_gender_tip.setImageResource(R.mipmap.man);
			} else {
				iv_gender_tip.setImageResource(R.mipmap.girl);
			}
			ArrayList<Option> nextops = HelperUtil.getDataFromDB(
					new ResourceDaoImpl(this), "nexus");
			tv_nexus.setText(HelperUtil.MapValue(nextops,
					resource1.getNexus()));
			// For the other party's resource, money type "2" uses the hua label and "3" the zhuan
			// label.
			switch (resource1.getMoney_type()) {
			case "2":
				money = getString(R.string.resource_money_hua)
						+ resource1.getMoney();

				tv_money.setText(money);
				break;
			case "3":
				money = getString(R.string.resource_money_zhuan)
						+ resource1.getMoney();

				tv_money.setText(money);
				break;
			default:
				tv_money_pormpt.setText(R.string.sm_mony_promt_no);
				tv_money.setText(R.string.reource_no_money);
				break;
			}
		}
		if (resource2 != null) {
			ll_res_my.setTag(resource2);
			ImageLoader.getInstance().displayImage(
					"http://app.example" + resource2.getDefault_img(),
					iv_heard_myres, MyApplication.getInstance().options);
			tv_city_myres
					.setText(TextUtils.setStringArgument(resource2.getCity()));
			tv_age_myres.setText(TextUtils.setStringArgument(resource2.getAge()
					+ getString(R.string.age_unit)));
			if (resource2.getSex().equals("男")) {
				iv_gender_tip_myres.setImageResource(R.mipmap.man);
			} else {
				iv_gender_tip_myres.setImageResource(R.mipmap.girl);
			}
			ArrayList<Option> nextops = HelperUtil.getDataFromDB(
					new ResourceDaoImpl(this), "nexus");
			tv_nexus_myres.setText(HelperUtil.MapValue(nextops,
					resource2.getNexus()));
			// The labels are mirrored from the block above: for the current user's resource, type
			// "2" takes the zhuan label and "3" the hua label.
			switch (resource2.getMoney_type()) {
			case "2":
				money = getString(R.string.resource_money_zhuan)
						+ resource2.getMoney();
				tv_money_myres.setText(money);
				break;
			case "3":
				money = getString(R.string.resource_money_hua)
						+ resource2.getMoney();

				tv_money_myres.setText(money);
				break;
			default:
				tv_money_myres.setText(R.string.reource_no_money);
				break;
			}
		}

		// The price unit is put before the order amount, so a money of 20 becomes the unit
		// followed by "20". This exact string is searched for below to colour it.
		money = String.valueOf(orderInfoDetail.getMoney());
		money = getString(R.string.price_unit) + money;
		String showinfo = "";
		// The prompt depends on both the money type and who created the order. For type 2 the
		// recipient sees the zhuan prompt and the creator sees the hua prompt; type 3 is the
		// reverse.
		switch (orderInfoDetail.getMoney_type()) {
		case 2:
			if (!isfromMe) {// 别人付我钻
				showinfo = String.format(
						getString(R.string.sm_mony_promt_zhuan2), money);
			} else {// 我付别人花
				showinfo = String.format(getString(R.string.sm_mony_promt_hua2),
						money);
			}

			break;
		case 3:
			if (!isfromMe) {// 别人付我花
				showinfo = String.format(getString(R.string.sm_mony_promt_hua2),
						money);
			} else {// 我付别人钻
				showinfo = String.format(
						getString(R.string.sm_mony_promt_zhuan2), money);
			}
			break;
		default:
			showinfo = getString(R.string.sm_mony_promt_no);
			break;
		}
		tv_money_pormpt.setText(showinfo);
		// indexOf returns -1 when the prompt does not contain the amount, as with the default
		// no-money text, and then the colouring is skipped.
		int startpos = showinfo.indexOf(money);
		int endpos = startpos + money.length();
		if (startpos >= 0) {
			HelperUtil.changeTextpartColor(tv_money_pormpt, getResources()
					.getColor(R.color.themeColor), startpos, endpos);

		}
		tv_input.setText(TextUtils.setStringArgument(orderInfoDetail
				.getMessage()));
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
									// Kept in the field because the accept handler reuses it to
									// save the order and open the chat.
									orderInfoDetail = new Gson().fromJson(data,
											OrderInfoDetail.class);
									if (orderInfoDetail != null) {
										showinfo();
									}
								}
							}
							break;
						}

					}
				});
	}

	/**
	 * 取消一个信息
	 */
	private void method_smCancle() {
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		RequestParams params = new RequestParams();
		params.add("oid", oid);
		params.put("ucode", getCode());

		new MHandler(this, APIConfig.order_cancel, params, false, null,
				null, true, false, new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (message.what) {
						case 0:// 正确返回
							// Listeners on "tag_recMsg" are told before the user info refresh and
							// finish.
							EventBus.getDefault().post("suc", "tag_recMsg");
							HttpMethodUtil
									.method_getUserInfo(SM_HandleAppleyActivity.this);
							finish();
							break;
						}

					}
				});
	}

	/**
	 * 处理一个信息申请（同意，拒绝）
	 */
	private void method_smAgree(final String status) {
		final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		RequestParams params = new RequestParams();
		params.add("oid", oid);
		params.put("ucode", getCode());
		params.put("status", status);

		new MHandler(this, APIConfig.order_sm_handle, params, false, null,
				null, true, false, new MHandler.DataCallBack() {

					@Override
					public void returnMessage(Message message) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (message.what) {
						case 0:// 正确返回
							EventBus.getDefault().post("suc", "tag_recMsg");

							// Only accepting opens the chat. The chat partner is the order
							// creator, because only the recipient is shown the accept button.
							if (status.equals("3")) {// 同意申请打开聊天界面，刷新列表
								String info = message.getData()
										.getString("data");
								// The chat opens only when the reply carries data and the order
								// detail has loaded; the activity finishes either way.
								if (info != null && !info.equals("")
										&& orderInfoDetail != null) {
									// The nested user objects are copied into their JSON string
									// fields, and the row is tagged with the current uid, before
									// it is inserted.
									orderInfoDetail
											.setFrom_userinfo_s(new Gson()
													.toJson(orderInfoDetail
															.getFrom_userinfo()));
									orderInfoDetail
											.setTo_userinfo_s(new Gson()
													.toJson(orderInfoDetail
															.getTo_userinfo()));
									orderInfoDetail.setBelong_uid(getUserInfo()
											.getUid());
									new OrderInfoDaoImpl(
											SM_HandleAppleyActivity.this)
											.insert(orderInfoDetail);
									UserInfo touser = orderInfoDetail
											.getFrom_userinfo();
									Intent chatIntent = new Intent(
											SM_HandleAppleyActivity.this,
											ChatBoardActivity.class);
									ChatMessage cm = new ChatMessage();
									cm.setTo_uid(touser.getUid());
									cm.setTouid_logo(touser.getHead_img());
									cm.setTouid_name(touser.getNack_name());
									chatIntent.putExtra("obj_send", cm);
									chatIntent.putExtra("data", orderInfoDetail);
									startActivity(chatIntent);
								}
							} else {
								// Rejecting refreshes the current user's info, as cancelling does.
								HttpMethodUtil
										.method_getUserInfo(SM_HandleAppleyActivity.this);
							}

							finish();
							break;
						}

					}
				});
	}

}
