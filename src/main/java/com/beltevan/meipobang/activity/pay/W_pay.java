package com.beltevan.meipobang.activity.pay;

import android.content.Context;

import com.beltevan.billing.Billing;
import com.beltevan.meipobang.util.Common;

import org.simple.eventbus.EventBus;

/**
 * 微信支付: builds the pay request from the server's data and hands it to the payment client. A
 * paid order posts "tag_refresh_source" (PayActivity then reloads the user and closes); otherwise a tip.
 */
public class W_pay {
    private Context context;

    public W_pay(Context context, boolean flag) { // flag: PayActivity always passes false; the billing stand-in has no use for it
        this.context = context;
    }

    public void genPayReq(String data) {
        // data is passed on as the server sent it. Success posts the same tag as the Alipay path,
        // so PayActivity handles both alike.
        if (Billing.pay("wechat", data)) {
            EventBus.getDefault().post("suc", "tag_refresh_source");
        } else {
            Common.tip(context, "支付失败");
        }
    }
}
