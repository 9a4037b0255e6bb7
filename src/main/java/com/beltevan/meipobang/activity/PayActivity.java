/*
 * Pays for an order whose number comes in the "data" extra, with the amount due in "data1". The
 * radio group sets the payment type, and the confirm button sends the order number and type to
 * account_pay_order. The response is handled by type: for Alipay the "sign" string goes to Fiap,
 * for WeChat the raw data goes to W_pay, and for balance payment the code posts the
 * "tag_refresh_source" event, sets RESULT_OK and finishes. The subscriber on that tag reloads user
 * info and also finishes with RESULT_OK.
 */
package com.beltevan.meipobang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.pay.Fiap;
import com.beltevan.meipobang.activity.pay.W_pay;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.DialogUtil;
import com.beltevan.meipobang.util.HttpMethodUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.rg_payment)
    private RadioGroup rg_payment;

    private String ordernum;
    /**
     * Defaults to WeChat. A value of -1 marks a rejected balance choice and blocks the confirm
     * button until another method is picked.
     */
    private int type = 2;//支付方式，1:支付宝，2:微信 ,3:系统预留资金
    private String paymoney;

    @Event(R.id.btn_confirm)
    private void onPayClick(View view) {
        // Type is -1 only after the balance option was refused for insufficient funds.
        if (type == -1) {
            Common.tip(this, "请选择支付方式");
        } else {
            method_order();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tv_title.setText("支付");
        Intent recintent = getIntent();
        ordernum = recintent.getStringExtra("data");
        if (recintent.hasExtra("data1")) {
            paymoney = recintent.getStringExtra("data1");
            tv_money.setText(String.format(getString(R.string.need_pay_money), paymoney));
        }

        rg_payment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_wechat:
                        type = 2;
                        break;
                    case R.id.rb_alipay:
                        type = 1;
                        break;
                    case R.id.rb_account:
                        // If paymoney is null (no "data1" extra) or either amount cannot be
                        // parsed, the exception is swallowed and type keeps its previous value,
                        // for example 2.
                        try {
                            Float money = Float.parseFloat(paymoney);
                            Float mymoney = Float.parseFloat(getUserInfo().getMoney());
                            // For example, 50 due against a balance of 30 shows the tip, unchecks
                            // the option and sets type to -1.
                            if (money > mymoney) {
                                Common.tip(PayActivity.this, "您的账户余额不足");
                                ((RadioButton) findViewById(R.id.rb_account)).setChecked(false);
                                type = -1;
                            } else
                                type = 3;
                        } catch (Exception e) {

                        }
                        break;
                }
            }
        });
    }

    private void method_order() {
        // The dialog is dismissed at the start of every response, whatever its outcome.
        final Dialog dialog = DialogUtil.loadingDialog(this, null, false);

        RequestParams rp = new RequestParams();
        rp.add("ucode", getCode());
        rp.add("order_num", ordernum);
        rp.add("pay_type", type + "");//1:支付宝，2:微信 ,3:系统预留资金
        new MHandler(this, APIConfig.account_pay_order, rp, false, null, null, true, false, new MHandler.DataCallBack() {
            @Override
            public void returnMessage(Message msg) {
                dialog.dismiss();
                // A non-zero result does nothing beyond closing the dialog.
                switch (msg.what) {
                    case 0:
                        Bundle bundle = msg.getData();
                        if (null != bundle) {
                            String data = bundle.getString("data");
                            if (null != data && !data.equals("")) {
                                // type is read when the response arrives, so the branch follows
                                // the current radio selection.
                                switch (type) {
                                    case 1://支付宝
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            // If the response has no "sign" field, the Alipay
                                            // payment is not started and the screen stays open.
                                            if (jsonObject.has("sign")) {
                                                String signinfo = jsonObject.getString("sign");
                                                Fiap fiap = new Fiap(PayActivity.this, false);
                                                fiap.pay(signinfo);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 2://微信
                                        W_pay w_pay = new W_pay(PayActivity.this, false);
                                        w_pay.genPayReq(data);
                                        break;
                                    case 3://余额支付
                                        // Posts on the same tag that rec_updateRecharege below
                                        // listens for, so the account refresh is triggered for
                                        // this activity too.
                                        EventBus.getDefault().post("suc", "tag_refresh_source");
                                        setResult(RESULT_OK);
                                        myfinish();
                                        break;
                                }

                            }
                        }
                        break;
                }
            }
        });
    }

    @Subscriber(tag = "tag_refresh_source")
    private void rec_updateRecharege(String msg) {
        HttpMethodUtil.method_getUserInfo(this);
        setResult(RESULT_OK);
        finish();
    }
}
