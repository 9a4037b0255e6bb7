/*
 * Plain data holder for one payment record: order number, account, payment type and amount.
 */
package com.beltevan.meipobang.activity.pay;

public class RecordeInfo {
    public String orderNo;
    public String account;
    public int netPayType;
    public String money;

}
