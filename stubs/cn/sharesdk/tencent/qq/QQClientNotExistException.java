// Stand-in for ShareSDK's error for a missing QQ client (the stand-in never raises it).
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Throwable {
}
