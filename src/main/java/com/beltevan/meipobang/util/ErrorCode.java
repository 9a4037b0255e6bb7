package com.beltevan.meipobang.util;

/**
 * 接口返回码
 */
public class ErrorCode {
    /**
     * MHandler tests success against a literal 0, so this must stay 0.
     */
    public static final int OK = 0;
}
