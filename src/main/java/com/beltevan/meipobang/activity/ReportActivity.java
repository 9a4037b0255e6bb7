/*
 * Lets the user report a matchmaker or a single, then sends the report to the server. onCreate
 * reads a MeiPoBean from the "data" extra. When there is no "type" extra, it also reads a
 * UserDetailsBean from "data2" and fills the info panel through showResource; otherwise the panel
 * is hidden. A shared checkbox listener collects the checked reason labels into report_type.
 * submitData checks that report_type and the typed text are both non-empty, then posts them
 * through MHandler and closes the screen when the callback reports success.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.entity.MeiPoBean;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.entity.UserDetailsBean;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HelperUtil;
import com.beltevan.meipobang.util.TextUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 举报界面
 *
 */
@ContentView(R.layout.activity_report)
public class ReportActivity extends BaseActivity {

	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.ll_meipoinfo)
	private LinearLayout ll_meipoinfo;

	/**
	 * Read in submitData for the uid. showResource may replace it with a copy built from the
	 * single's user info.
	 */
	MeiPoBean data;
	/**
	 * Stays null on the "type" path. In that case showResource draws nothing and no rid is sent.
	 */
	UserDetailsBean userDetailsBean;
	/**
	 * Labels of the checked reasons, in the order they were checked. The shared listener keeps
	 * this list matching the checkbox states.
	 */
	List<String> report_type = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tv_title.setText("举报");
		data = (MeiPoBean) getIntent().getSerializableExtra("data");
		// Only whether a "type" extra exists matters here; its value is never read.
		if (getIntent().hasExtra("type")) {
			ll_meipoinfo.setVisibility(View.GONE);
		} else {
			userDetailsBean = (UserDetailsBean) getIntent().getSerializableExtra("data2");
			showResource();
		}

		((CheckBox) findViewById(R.id.cb_1)).setOnCheckedChangeListener(onCheckedChangeListener);
		((CheckBox) findViewById(R.id.cb_2)).setOnCheckedChangeListener(onCheckedChangeListener);
		((CheckBox) findViewById(R.id.cb_3)).setOnCheckedChangeListener(onCheckedChangeListener);
		((CheckBox) findViewById(R.id.cb_4)).setOnCheckedChangeListener(onCheckedChangeListener);
		((CheckBox) findViewById(R.id.cb_5)).setOnCheckedChangeListener(onCheckedChangeListener);

	}

	/**
	 * Shared by all five checkboxes. Each box's trimmed label is both the list key and the text
	 * sent to the server. Unchecking a box removes only the first matching entry.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String content = buttonView.getText().toString().trim();
			if (isChecked) {
				report_type.add(content);
			} else {
				if (report_type.contains(content)) {
					report_type.remove(content);
				}
			}
		}
	};
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;


    @ViewInject(R.id.tv_city)
    private TextView tv_city;

    @ViewInject(R.id.tv_age)
    private TextView tv_age;
    @ViewInject(R.id.iv_gender_tip)
    private ImageView iv_gender_tip;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    private void showResource() {
        //有单身数据
        if (userDetailsBean != null) {
            // The real photo is shown only when img_visible equals "0". A null or any other value
            // falls back to a gender placeholder image.
            if (userDetailsBean.getImg_visible() != null && userDetailsBean.getImg_visible().equals("0")) {
                ImageLoader.getInstance().displayImage("http://app-host.example" + userDetailsBean.getDefault_img(), iv_head, MyApplication.getInstance().options);
            } else {
                if (userDetailsBean.getSex().equals("男")) {
                    iv_head.setImageResource(R.mipmap.info_head_hint_man);
                } else {
                    iv_head.setImageResource(R.mipmap.info_head_hint_woman);
                }
            }

            tv_city.setText(TextUtils.setStringArgument(userDetailsBean.getCity()));

            tv_age.setText(TextUtils.setStringArgument(userDetailsBean.getAge() + getString(R.string.age_unit)));

            if (userDetailsBean.getSex().equals("男")) {
                iv_gender_tip.setImageResource(R.mipmap.man);
            } else {
                iv_gender_tip.setImageResource(R.mipmap.girl);
            }
            // Money types "2" and "3" choose different prefix strings, each followed by the
            // amount. Any other type shows the no-money string.
            switch (userDetailsBean.getMoney_type()) {
                case "2":
                    tv_money.setText(getString(R.string.resource_money_hua) + userDetailsBean.getMoney());
                    break;
                case "3":
                    tv_money.setText(getString(R.string.resource_money_zhuan) + userDetailsBean.getMoney());
                    break;
                default:
                    tv_money.setText(R.string.reource_no_money);
                    break;
            }

            // The nexus code is turned into display text using the options stored in the local
            // database under the key "nexus".
            ResourceDaoImpl resourceDao = new ResourceDaoImpl(this);

            ArrayList<Option> nextops = HelperUtil.getDataFromDB(resourceDao, "nexus");

            tv_nexus.setText(HelperUtil.MapValue(nextops, userDetailsBean.getNexus()));


            if (data != null) {
                // If the matchmaker bean has no nickname, a new one is built by turning the
                // single's UserInfo into JSON and parsing that as a MeiPoBean. Only fields whose
                // JSON names match carry over.
                if (data.getNack_name() == null || data.getNack_name().equals("")) {
                    UserInfo meipouserinfo = userDetailsBean.getUserinfo();
                    data = new Gson().fromJson(new Gson().toJson(meipouserinfo), MeiPoBean.class);
                }
                ImageLoader.getInstance().displayImage("http://app-host.example" + data.getHead_img(), iv_user_meipo_head, MyApplication.getInstance().options);

                tv_meipo_name.setText(TextUtils.setStringArgument(data.getNack_name()));

                String intergal = data.getUser_integral();
                // Null, empty, "0" and "0.0" all show the no-score text. Any other value gets the
                // score unit added, so "4.5" becomes "4.5分".
                if (intergal == null || intergal.equals("") || intergal.equals("0") || intergal.equals("0.0")) {
                    intergal = "尚无评分";
                } else {
                    intergal = intergal + "分";
                }
                tv_meipo_score.setText(intergal);

                tv_meipo_address.setText(TextUtils.setStringArgument(data.getAddress()));

                tv_meipo_times.setText(data.getSuccess_num() + "次");
            }
        }
    }

    @ViewInject(R.id.iv_user_meipo_head)
    private ImageView iv_user_meipo_head; //媒婆头像
    @ViewInject(R.id.tv_meipo_name)
    private TextView tv_meipo_name; //媒婆姓名
    @ViewInject(R.id.tv_meipo_score)
    private TextView tv_meipo_score; //媒婆评分
    @ViewInject(R.id.tv_meipo_address)
    private TextView tv_meipo_address; //媒婆地址
    @ViewInject(R.id.tv_meipo_times)
    private TextView tv_meipo_times;

    @ViewInject(R.id.tv_nexus)
    private TextView tv_nexus;

	@Event(value = R.id.tv_commit_report)
	private void onSubmitClick(View view) {
		submitData();
	}

	private void submitData() {
		// Validation runs in this order: a reason must be chosen, then a supplementary text must
		// be typed. Each failure shows a tip and returns before any request is built.
		if (report_type.size() == 0) {
			Common.tip(this, "请选择举报理由");
			return;
		}

		String content = et_content.getText().toString().trim();
		if (content.length() == 0) {
			Common.tip(this, "请选补充说明");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("uid", data.getUid());
		params.put("ucode", getCode());
		// The list's toString gives a bracketed form such as "[A, B]". That string goes through
		// TextUtils.handleString before it is sent.
		params.put("report_type", TextUtils.handleString(report_type.toString()));
		if (userDetailsBean != null) {
			// The rid is sent only on the path where single details were passed in.
			params.put("rid", userDetailsBean.getRid());
		}
        params.put("content", content);

		// The loading dialog is dismissed first in the callback, before the result is acted on.
		final Dialog dialog = DialogUtil.loadingDialog(ReportActivity.this, null, false);
		new MHandler(ReportActivity.this, "http://app-host.example/api.php/user/report", params, false, null, null, true, false, new MHandler.DataCallBack() {
			@Override
			public void returnMessage(Message msg) {
				if (null != dialog) {
					dialog.dismiss();
				}
				// Only what == 0 is handled: it shows a success tip and closes. Any other value
				// only dismisses the dialog and leaves the form open for another try.
				switch (msg.what) {
					case 0:
						Common.tip(ReportActivity.this, "举报成功");
						myfinish();
						break;
				}
			}
		});
	}
}
