/*
 * Applies for a matchmaking date between another user's single (res, taken from the "data" extra)
 * and one of the user's own singles (res_my). onCreate draws the target single with showotherRes,
 * which also sets isneed_cardid from its money type. showMyRes then hides or shows the own-single
 * section depending on whether res_my is set. The add/remove button either clears res_my or opens
 * MySingleActivity. The chosen single comes back through the "select_res" EventBus subscriber,
 * which starts getData to check whether it has an ID card. On submit, the typed message and the
 * card rule are checked before method_applysm posts the application. The reply either opens
 * payment or shows a success dialog that closes the screen.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.entity.UserDetailsBean;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 申请相亲主界面
 * 
 * 
 */
@ContentView(R.layout.activity_apply_sm)
public class SM_AppleyActivity extends BaseActivity {

	/**
	 * Views for the target single's card, filled by showotherRes.
	 */
	@ViewInject(R.id.iv_head)
	private ImageView iv_heard;
	@ViewInject(R.id.tv_city)
	private TextView tv_city;
	
	@ViewInject(R.id.tv_age)
	private TextView tv_age;
	@ViewInject(R.id.iv_gender_tip)
	private ImageView iv_gender_tip;
	@ViewInject(R.id.tv_money)
	private TextView tv_money;

	/**
	 * This prompt's wording depends on the target's money type.
	 */
	@ViewInject(R.id.tv_money_pormpt)
	private TextView tv_money_pormpt;
	
	@ViewInject(R.id.ll_res)
	private LinearLayout ll_res;
	
	@ViewInject(R.id.btn_addordelte)
	private ImageButton btn_addordelte;
	@ViewInject(R.id.tv_addordelete_prompt)
	private TextView tv_addordelete_prompt;
	
	
	/**
	 * Views for the user's own chosen single. showMyRes makes them visible only while res_my is
	 * set.
	 */
	@ViewInject(R.id.iv_gender_tip_myres)
	private ImageView iv_gender_tip_myres;
	@ViewInject(R.id.tv_money_myres)
	private TextView tv_money_myres;
	@ViewInject(R.id.tv_age_myres)
	private TextView tv_age_myres;
	@ViewInject(R.id.iv_head_myres)
	private ImageView iv_heard_myres;
	@ViewInject(R.id.tv_city_myres)
	private TextView tv_city_myres;
	@ViewInject(R.id.ll_res_my)
	private LinearLayout ll_res_my;
	
	@ViewInject(R.id.edit_input)
	private EditText edit_input;//申请语
	
	@ViewInject(R.id.btn_handle)
	private Button btn_handle;//申请相亲按钮
	
	@ViewInject(R.id.tv_prompt)
	private TextView tv_prompt;//申请相亲底下的分成文字提示
	
	//参加相亲资源
	private Resources res;
	/**
	 * The user's own selected single; null means none is selected. showMyRes bases all of its
	 * visibility switching on this field.
	 */
	private Resources res_my;
	
	@Event(value=R.id.btn_addordelte)
	private void onAddOrDeleteBtnClick(View view){
		// Acts as a toggle. With a single selected, the button clears it and redraws the section.
		// Otherwise it opens MySingleActivity, passing a true boolean under "data".
		if (res_my != null ) {
			res_my =null;
			showMyRes();
		}else {
			Bundle bundle =new Bundle();
			bundle.putBoolean("data", true);
			openActivity(MySingleActivity.class, bundle);
		}
	}
	/**
	 * Called by EventBus with the single picked elsewhere. hav_card is reset before the lookup so
	 * a card found for an earlier pick does not carry over. It stays false until getData's reply
	 * sets it.
	 */
	@Subscriber(tag = "select_res")
	private void rec_selectRes(Resources resources) {
		res_my = resources;
		hav_card = false;
		getData(res_my.getRid());
		showMyRes();
	}
	
	@Event(value=R.id.btn_handle)
	private void onHandleBtnClick(View view){
		// A non-empty message is always required. A card is required only while isneed_cardid is
		// true. For example, a target with money type "2" and an own single with no card_id shows
		// the tip and sends nothing.
		if (edit_input.getText().toString().trim().equals("")) {
			Common.tip(this, "请输入推荐语");
			return;
		}
		
		if (isneed_cardid ) {
			if (hav_card ) {
				method_applysm();
			}else {
				Common.tip(this, "有佣金的说媒，请先给该单身添加身份证");
			}	
		}else {
			method_applysm();
		}
	}
	
	/**
	 * Shows the success dialog only if a message has been typed. Its callback ignores the button
	 * value it receives and always closes the screen.
	 */
	@Subscriber(tag = "tag_refresh_source")
	private void rec_refreshinfo(String tag) {
		if (!edit_input.getText().toString().trim().equals("")) {
			new DialogUtil(this).commonDialog2(2, null, getString(R.string.cancel), getString(R.string.sure), null, getString(R.string.sm_apply_suc), new DialogUtil.DialogCallBack() {
	
				@Override
				public void resulthandlerI(int data) {
					myfinish();
				}
			});
		}
	}

	/**
	 * Starts true and is set false only in showotherRes's default money branch. So paid types "2"
	 * and "3", and a missing target, keep the card requirement.
	 */
	private boolean isneed_cardid =true; //有佣金时是否需要单身的身份证信息
	//所选的自己的单身是否已添加身份证
	private boolean hav_card = false;
	/**
	 * The tag is the Resources set by showotherRes. It is opened in UserDetailsActivity with
	 * "issm" set to true.
	 */
	@Event(value=R.id.ll_res)
	private void onResClick(View view){
		Resources resources = (Resources) view.getTag();
		Intent intent =new Intent(this, UserDetailsActivity.class);
		intent.putExtra("data", resources);
		intent.putExtra("issm", true);
		startActivity(intent);
	}
	@Event(value=R.id.ll_res_my)
	private void onRes2Click(View view){
		// The tag comes from showMyRes and holds the user's own single.
		Resources resources = (Resources) view.getTag();
		Intent intent =new Intent(this, UserDetailsActivity.class);
		intent.putExtra("data", resources);
		intent.putExtra("issm", true);
		startActivity(intent);
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_title.setText("申请相亲");
		// May be null, in which case showotherRes returns at once and the target card stays empty.
		res = (Resources) getIntent().getSerializableExtra("data");
		
		btn_addordelte.setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
		
		// Runs while res_my is still null, so the own-single section, message box and apply button
		// start hidden.
		showotherRes();
		showMyRes();
	}
	
	private void showMyRes() {
		if (res_my!= null) {
			ll_res_my.setTag(res_my);
			
			// Unlike the target card, the own single's photo is always loaded; there is no
			// img_visible check.
			ImageLoader.getInstance().displayImage("http://app-host.example" +res_my.getDefault_img(), iv_heard_myres,MyApplication.getInstance().options);
			tv_city_myres.setText(TextUtils.setStringArgument(res_my.getCity()));
			tv_age_myres.setText(TextUtils.setStringArgument(res_my.getAge()+getString(R.string.age_unit)));
			if (res_my.getSex().equals("男")) {
				iv_gender_tip_myres.setImageResource(R.mipmap.man);
			}else {
				iv_gender_tip_myres.setImageResource(R.mipmap.girl);
			}
			ResourceDaoImpl resourceDao =new ResourceDaoImpl(this);
        	ArrayList<Option> nextops = HelperUtil.getDataFromDB(resourceDao, "nexus");
			tv_nexus_myres.setText(HelperUtil.MapValue(nextops, res_my.getNexus()));
			
			switch (res_my.getMoney_type()) {
			case "2":
				tv_money_myres.setText(getString(R.string.resource_money_hua) +res_my.getMoney());
				break;
			case "3":
				tv_money_myres.setText(getString(R.string.resource_money_zhuan) + res_my.getMoney());
				break;
			default:
				tv_money_myres.setText(R.string.reource_no_money);
			}
			
			// The message box, apply button and prompt are shown only with a selected single. This
			// keeps method_applysm, which reads res_my's rid, from being reached without one.
			ll_res_my.setVisibility(View.VISIBLE);
			edit_input.setVisibility(View.VISIBLE);
			btn_handle.setVisibility(View.VISIBLE);
			tv_prompt.setVisibility(View.VISIBLE);
			btn_addordelte.setImageResource(R.mipmap.res_delete);
			tv_addordelete_prompt.setText("移除你的单身资源");
		}else {
			ll_res_my.setVisibility(View.GONE);
			edit_input.setVisibility(View.GONE);
			btn_handle.setVisibility(View.GONE);
			tv_prompt.setVisibility(View.GONE);
			btn_addordelte.setImageResource(R.mipmap.res_add);
			tv_addordelete_prompt.setText("添加资源与TA配对");
		}
	}

	@ViewInject(R.id.tv_nexus)
	private TextView tv_nexus;
	@ViewInject(R.id.tv_nexus_myres)
	private TextView tv_nexus_myres;
	private void showotherRes() {
		//没单身数据
		if (res == null) return;
		ll_res.setTag(res);
		// The same rule as elsewhere: the photo shows only when img_visible equals "0", otherwise
		// a gender placeholder is used.
		if (res.getImg_visible() != null && res.getImg_visible().equals("0")) {
			ImageLoader.getInstance().displayImage("http://app-host.example" +res.getDefault_img(), iv_heard,MyApplication.getInstance().options);
		}else {
			if (res.getSex().equals("男")) {
				iv_heard.setImageResource(R.mipmap.info_head_hint_man);
			}else {
				iv_heard.setImageResource(R.mipmap.info_head_hint_woman);
			}
		}
		
		tv_city.setText(TextUtils.setStringArgument(res.getCity()));
		
		tv_age.setText(TextUtils.setStringArgument(res.getAge()+getString(R.string.age_unit)));
		if (res.getSex().equals("男")) {
			iv_gender_tip.setImageResource(R.mipmap.man);
		}else {
			iv_gender_tip.setImageResource(R.mipmap.girl);
		}
		
		ResourceDaoImpl resourceDao =new ResourceDaoImpl(this);
	
    	ArrayList<Option> nextops = HelperUtil.getDataFromDB(resourceDao, "nexus");
		tv_nexus.setText(HelperUtil.MapValue(nextops, res.getNexus()));
		// This is the default label. The "2" branch below replaces it with the pay label.
		btn_handle.setText("申请相亲");
		// Type "2" fills the formatted prompt with the amount, labels the button for payment and
		// sets the result prompt. Type "3" fills its own formatted prompt and clears tv_prompt.
		// Any other type shows the no-money texts and turns off the card requirement.
		switch (res.getMoney_type()) {
		case "2":
			tv_money.setText(getString(R.string.resource_money_hua) + res.getMoney());
			tv_money_pormpt.setText(String.format(getString(R.string.sm_mony_promt_hua),res.getMoney()));
			
			btn_handle.setText("付款");
			tv_prompt.setText(R.string.sm_result_prompt);
			break;
		case "3":
			tv_money_pormpt.setText(String.format(getString(R.string.sm_mony_promt_zhuan),res.getMoney()));
			
			tv_money.setText(getString(R.string.resource_money_zhuan) +res.getMoney());
			tv_prompt.setText("");
			break;
		default:
			tv_money_pormpt.setText(R.string.sm_mony_promt_no);
			tv_money.setText(R.string.reource_no_money);
			tv_prompt.setText("");
			isneed_cardid =false;
		}
		
	}

	/**
	 * 申请相亲
	 * 
	 */
	private void method_applysm() {
		final Dialog dialog =  DialogUtil.loadingDialog(this, null,false);
		RequestParams params =new RequestParams();
		// from_rid is the user's own single and to_rid is the target. Both must be set, which the
		// visibility rules in showMyRes ensure.
		params.add("from_rid", res_my.getRid());
		params.add("to_rid", res.getRid());
		params.put("message", edit_input.getText().toString().trim());
		params.put("ucode", getCode());
		new MHandler(this, APIConfig.order_sm, params, false, null, null, true, false, new MHandler.DataCallBack() {

			@Override
			public void returnMessage(Message msg) {
				if(null != dialog){
					dialog.dismiss();
				}
				// Only what == 0 is handled, and its "data" string is parsed as JSON. Status 0
				// with an order_num opens PayActivity with the order number and the target's
				// money, using request code 1; status 0 without order_num does nothing. Any other
				// status shows the success dialog and then closes. JSON errors are only printed.
				switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					if (null != bundle) {
						String data = bundle.getString("data");
						if (data != null && !data.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(data);
								int status = jsonObject.getInt("status");
								switch (status) {
								case 0:
									if (jsonObject.has("order_num")) {
										String pay_ordernum = jsonObject.getString("order_num");
										Bundle bundle2 = new Bundle();
										bundle2.putString("data", pay_ordernum);
										bundle2.putString("data1", res.getMoney());
										openActivity(PayActivity.class, bundle2, 1);
									}
									break;
								default:
									new DialogUtil(SM_AppleyActivity.this).commonDialog2(2, null, getString(R.string.cancel), getString(R.string.sure),
											null, getString(R.string.sm_apply_suc),
											new DialogUtil.DialogCallBack() {

												@Override
												public void resulthandlerI(int data) {
													myfinish();
												}
									});
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				}
			}
		});
	}
	/**
	 * 获取数据
	 */
	private void getData(String rid) {
		// Fetches the details of the chosen own single. hav_card becomes true only when card_id is
		// non-null and non-empty. An empty or "null" reply, or a non-zero what, leaves it false.
		// The dialog is dismissed whatever the result.
		final Dialog  dialog  = DialogUtil.loadingDialog(this, null, false);
		RequestParams params = new RequestParams();
		params.add("rid", rid);
		params.add("ucode", getCode());
		new MHandler(this, "http://app-host.example/api.php/Resources/resources_view", params, false, null, null, true, false, new MHandler.DataCallBack() {

			@Override
			public void returnMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 0:
					String data = msg.getData().getString("data");
					if(data != null && !data.equals("null") && !data.equals("")){
						Gson gson =new Gson();
						UserDetailsBean userDetailsBean = gson.fromJson(data, UserDetailsBean.class);
						if (userDetailsBean.getCard_id() != null && !userDetailsBean.getCard_id().equals("")) {
							hav_card =true;
						}
					}
					
					break;
				}
			}
		});
	}
}
