// Billing stand-in for the Alipay and WeChat Pay clients: every order stays unpaid unless a test has called setPaid(true).
package com.beltevan.billing;

import android.util.Log;

public class Billing {
    private static boolean paid;

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Hands an order to the payment channel and answers whether it was paid. */
    public static boolean pay(String channel, String order) {
        Log.i("Billing", channel + " order " + order + (paid ? " paid" : " unpaid"));
        return paid;
    }
}
