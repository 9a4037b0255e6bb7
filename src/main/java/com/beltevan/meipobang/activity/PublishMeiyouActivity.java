/*
 * Sets up how a resource, whose id arrives as the "data" extra, is offered: free (money_type "1")
 * or one of two paid types ("2", "3"), with a count of 1 to 5, a unit amount capped at 9999 and a
 * validity term picked from a list. The paid types are allowed only when hav_card is true, which
 * comes from the "hav_card" extra or from an asynchronous details request. Every change to the
 * count or the amount calls showMoney, which keeps totalmoney in step with the screen. Submitting
 * posts all fields and, on success, opens PayActivity for type "3" or broadcasts a refresh for the
 * other types, then closes the "addresoure" group.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.UserDetailsBean;
import com.beltevan.meipobang.util.BitmapUtils;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.google.gson.Gson;
import com.library.shenglin.mylibrary.pickerview.OptionsPickerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_publish_resource)
public class PublishMeiyouActivity extends BaseActivity {

    @ViewInject(R.id.rg_money)
    private RadioGroup rg_money;
    @ViewInject(R.id.rb_no_money)
    private RadioButton rb_no_money;
    /**
     * Only "1" (free) skips the nonzero-total check on submit; the radio listener sets "2" or "3"
     * for the paid options.
     */
    String money_type = "1";
    /**
     * Stays "12" until the picker is used, which then sets it to the chosen index plus one.
     */
    String term = "12";
    /**
     * Filled from the select_valid_time string array in onCreate; the picker shows these entries
     * and the chosen index maps back to term.
     */
    private ArrayList<String> nums = new ArrayList<>();
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.edit_input)
    private EditText edit_input;
    @ViewInject(R.id.edit_input3)
    private EditText edit_input3;
    @ViewInject(R.id.edit_input2)
    private TextView tv_num;

    @ViewInject(R.id.tv_totalprice)
    private TextView tv_totalprice;
    /**
     * Count times unit amount, recomputed by showMoney; the submit check and PayActivity both read
     * it.
     */
    private float totalmoney = 0;
    /**
     * Gates the two paid radio options; while false, picking either one reverts to free.
     */
    private boolean hav_card = false;

    //输入金额限制
    private int MIN_MARK = 0;//范围为  MIN_MARK~MAX_MARK
    /**
     * Cap enforced by the amount text watcher; setting either bound to -1 turns the range checks
     * off.
     */
    private int MAX_MARK = 9999;
    /**
     * When set from the "isnew" extra, the submit request also carries first_publish=1.
     */
    boolean isnew = false;
    /**
     * Sent as "rid" by both the details request and the publish request.
     */
    String rid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActToGroup("addresoure", this);
        tv_title.setText("设置");
        rid = getIntent().getStringExtra("data");
        if (getIntent().hasExtra("isnew"))
            isnew = getIntent().getBooleanExtra("isnew", false);

        // With the extra present no network call is made. Otherwise getData answers later, and
        // until it does hav_card stays false, so paid options are refused.
        if (getIntent().hasExtra("hav_card"))
            hav_card = getIntent().getBooleanExtra("hav_card", false);
        else
            getData();
        List<String> infos = Arrays.asList(getResources().getStringArray(R.array.select_valid_time));
        nums.addAll(infos);
        // Must run after the views are injected; it also checks the free option, which applies the
        // free layout.
        initWidget();
    }

    /**
     * Sets hav_card when the resource details hold a non-empty card id; a null, "null" or empty
     * body leaves the flag unchanged.
     */
    private void getData() {
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.add("rid", rid);
        params.add("ucode", getCode());
        // The callback runs once the request ends; only what == 0 is handled, but the dialog is
        // dismissed first in every case.
        new MHandler(this, "https://api.example/api.php/Resources/resources_view", params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                dialog.dismiss();
                switch (message.what) {
                    case 0:
                        Bundle data = message.getData();
                        String userdata = data.getString("data");
                        if (userdata == null || userdata.equals("null") || userdata.equals("")) {
                        } else {
                            if (!userdata.equals("null")) {
                                Gson gson = new Gson();
                                // A card id that is non-empty, such as "5", is enough to unlock
                                // the paid options for the rest of this screen's life.
                                UserDetailsBean userDetailsBean = gson.fromJson(userdata, UserDetailsBean.class);
                                if (userDetailsBean.getCard_id() != null && !userDetailsBean.getCard_id().equals("")) {
                                    hav_card = true;
                                }
                            }
                        }
                        break;
                }
            }
        });

    }

    @Event({R.id.btn_sumnit})
    private void onSelect(View v) {
        showPop();
    }

    OptionsPickerView tv_selectOptions;

    /**
     * The picker is built once and reused, so a later opening keeps the wheel where the last
     * choice left it.
     */
    private void showPop() {
        if (tv_selectOptions == null) {
            tv_selectOptions = new OptionsPickerView(PublishMeiyouActivity.this);
            showData(tv_selectOptions, "有效日期");
        }
        tv_selectOptions.show();

    }

    private void showData(OptionsPickerView optionsPickerView, final String title) {
        optionsPickerView.setPicker(nums);//选择数字
        optionsPickerView.setTitle(title);//标题
        optionsPickerView.setCyclic(false, false, true);
        optionsPickerView.setSelectOptions(0, 1, 0);
        optionsPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Picking the first entry shows its text and sets term to "1"; the tenth sets
                // "10".
                tv_time.setText(nums.get(options1));
                term = (options1 + 1) + "";
            }
        });
    }

    @Event({R.id.bt_submit})
    private void onSubmitClick(View v) {
        // Checked first, so a missing recommendation is reported even when the amount is also
        // invalid.
        String recommendation = edit_input3.getText().toString().trim();
        if (recommendation.equals("")) {
            Common.tip(this, "推荐语不可以为空");
            return;
        }
        // Sent as typed, untrimmed; for the free type it may be empty or hold an old value, since
        // only the field is disabled.
        String money = edit_input.getText().toString();
        // A paid amount that is empty or comes to 0 (such as "0.0") gives a zero total and is
        // rejected.
        if (!money_type.equals("1") && totalmoney == 0) {
            Common.tip(this, "您输入的金额不能为0");
            return;
        }
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        RequestParams params = new RequestParams();
        params.put("ucode", getCode());
        params.put("rid", rid);
        params.put("money_type", money_type);
        // The count shown on screen, kept between 1 and 5 by the +/- buttons.
        params.put("number", tv_num.getText().toString().trim());
        params.put("term", term);
        params.put("money", money);
        params.put("recommendation", recommendation);
        if (isnew) {
            params.put("first_publish", "1");
        }
        new MHandler(this, "/api.php/Resources/public_resources", params, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message message) {
                if (dialog != null)
                    dialog.dismiss();
                switch (message.what) {
                    case 0://success
                        // Type "3" expects a JSON body with pay_ordernum; PayActivity gets the
                        // order number as "data" and the total as text as "data1", e.g. count 3 ×
                        // 20.5 gives "61.5".
                        if (money_type.equals("3")) {
                            Bundle data = message.getData();
                            if (data != null) {
                                String pay_ordernum = data.getString("data");
                                if (pay_ordernum != null && !pay_ordernum.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(pay_ordernum);
                                        if (jsonObject.has("pay_ordernum")) {
                                            String pay_ordernum2 = jsonObject.getString("pay_ordernum");
                                            Bundle pBundle = new Bundle();
                                            pBundle.putString("data", pay_ordernum2);
                                            pBundle.putString("data1", totalmoney + "");
                                            openActivity(PayActivity.class, pBundle);
                                        }
                                    } catch (JSONException e) {
                                        // A malformed body only logs; the group below is still
                                        // closed, so no payment screen opens.
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } else {
                            // Types "1" and "2" need no payment; subscribers to tag_refresh_source
                            // reload, and the user info is fetched again.
                            EventBus.getDefault().post("suc", "tag_refresh_source");
                            HttpMethodUtil.method_getUserInfo(PublishMeiyouActivity.this);
                        }
                        // Runs on every success, closing the group this activity joined in
                        // onCreate.
                        destroyGroup("addresoure");
                        break;
                }
            }
        });
    }

    private void initWidget() {

        findViewById(R.id.btn_add).setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        findViewById(R.id.btn_plus).setOnTouchListener(new BitmapUtils.OnTouchListener_view_transparency());
        // btn_add steps the count up by one and btn_plus steps it down by one.
        findViewById(R.id.btn_add).setOnClickListener(new OnClickListener_Img_count_change(1));
        findViewById(R.id.btn_plus).setOnClickListener(new OnClickListener_Img_count_change(-1));


        rg_money.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // Free: amount entry and term selection are disabled, and the unlimited label
                    // replaces the term selector.
                    case R.id.rb_no_money:
                        money_type = "1";
                        edit_input.setEnabled(false);
                        findViewById(R.id.tb_select_time).setEnabled(false);
                        findViewById(R.id.tv_times_noxianzi).setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_times_select).setVisibility(View.GONE);
                        tv_time.setText("无限制");
                        break;
                    case R.id.rb_money_zhuan:
                        // Without a card the free button is rechecked, which runs this listener
                        // again through the free case; the return keeps money_type at its prior
                        // value.
                        if (!hav_card) {
                            Common.tip(PublishMeiyouActivity.this, "请返回在‘详细信息’-‘证件照’中证添加身份证");
                            rb_no_money.setChecked(true);
                            return;
                        }
                        money_type = "2";
                        edit_input.setEnabled(true);
                        findViewById(R.id.tb_select_time).setEnabled(true);
                        tv_time.setText("十二个月");
                        findViewById(R.id.tv_times_noxianzi).setVisibility(View.GONE);
                        findViewById(R.id.ll_times_select).setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_money_hua:
                        if (!hav_card) {
                            Common.tip(PublishMeiyouActivity.this, "请返回在‘详细信息’-‘证件照’中证添加身份证");
                            rb_no_money.setChecked(true);
                            return;
                        }
                        money_type = "3";
                        edit_input.setEnabled(true);
                        findViewById(R.id.tb_select_time).setEnabled(true);
                        tv_time.setText("十二个月");
                        findViewById(R.id.tv_times_noxianzi).setVisibility(View.GONE);
                        findViewById(R.id.ll_times_select).setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // Checked only after the listener is attached, so a change here goes through the free case
        // above.
        rb_no_money.setChecked(true);

        edit_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Runs before the edit is applied and only once the change position passes index
                // 1; text that is not an integer, such as "12.", is left alone.
                if (start > 1) {
                    if (MIN_MARK == -1 || MAX_MARK == -1) {
                        return;
                    }
                    int num;
                    try {
                        // Integer parsing only; text such as "12.5" throws and leaves the field
                        // untouched.
                        num = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (num > MAX_MARK) {
                        String newnum = String.valueOf(MAX_MARK);
                        edit_input.setText(newnum);
                    } else if (num < MIN_MARK) {
                        String newnum = String.valueOf(MIN_MARK);
                    }
                }
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || s.equals("")) {
                } else {
                    if (MIN_MARK == -1 || MAX_MARK == -1) {
                        return;
                    }
                    // Text that is not an integer leaves markVal at 0 and passes uncapped.
                    int markVal = 0;
                    try {
                        markVal = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                    }
                    // Typing "10000" shows the toast and resets the field to "9999"; that setText
                    // runs this watcher again with "9999", which is under the cap, so it stops
                    // there.
                    if (markVal > MAX_MARK) {
                        Toast.makeText(getBaseContext(), "最大金额不能超过" + MAX_MARK, Toast.LENGTH_SHORT).show();
                        edit_input.setText(String.valueOf(MAX_MARK));
                    }
                }
                // Runs on every change, including the one fired by the cap reset, so the total
                // always follows the field.
                showMoney();
            }
        });
    }

    private void showMoney() {
        // Defaults: a count that cannot be parsed counts as 1, and an amount that cannot be parsed
        // counts as 0.
        int num = 1;
        float signlemoney = 0;
        try {
            num = Integer.parseInt(tv_num.getText().toString().trim());
        } catch (Exception e) {
        }
        try {
            signlemoney = Float.parseFloat(edit_input.getText().toString().trim());
        } catch (Exception e) {
        }
        // E.g. count "3" and amount "20.5" give 61.5; an empty amount gives 0, which submit
        // rejects for the paid types.
        totalmoney = num * signlemoney;
        tv_totalprice.setText(getString(R.string.price_unit) + totalmoney);
    }

    /**
     * 设置数量变化监听
     *
     */
    private class OnClickListener_Img_count_change implements View.OnClickListener {
        /**
         * +1 or -1, fixed at construction.
         */
        int changenum = 0;

        private OnClickListener_Img_count_change(int excute) {
            changenum = excute;
        }

        @Override
        public void onClick(View view) {
            // A count that cannot be parsed starts from 0.
            int num = 0;
            try {
                num = Integer.parseInt(tv_num.getText().toString().trim());
            } catch (Exception e) {
            }
            num += changenum;
            // A step that leaves 1..5 is undone: 5 + 1 = 6 goes back to 5, and 1 − 1 = 0 goes back
            // to 1.
            if (num > 5 || num < 1) {
                num -= changenum;
            }
            tv_num.setText(num + "");
            showMoney();
        }
    }
}
