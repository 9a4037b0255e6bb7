package com.beltevan.meipobang.activity.pay;

import android.content.Context;

import com.beltevan.billing.Billing;
import com.beltevan.meipobang.util.Common;

import org.simple.eventbus.EventBus;

/**
 * 支付宝支付: hands the signed order string to the payment client. A paid order posts
 * "tag_refresh_source" (PayActivity then reloads the user and closes); otherwise a tip.
 */
public class Fiap {
    private Context context;

    public Fiap(Context context, boolean flag) { // flag: PayActivity always passes false; the billing stand-in has no use for it
        this.context = context;
    }

    public void pay(String sign) {
        // Only a true result posts the event. On a false result nothing is posted, so PayActivity
        // stays open and the tip shows.
        if (Billing.pay("alipay", sign)) {
            EventBus.getDefault().post("suc", "tag_refresh_source");
        } else {
            Common.tip(context, "支付失败");
        }
    }
}
