// Stand-in for ShareSDK's error for a WeChat client without Moments (the stand-in never raises it).
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}
