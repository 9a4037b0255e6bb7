// Stand-in for ShareSDK's error for a missing WeChat client (the stand-in never raises it).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
