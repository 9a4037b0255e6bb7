package com.beltevan.meipobang.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;

import com.beltevan.meipobang.activity.LoginActivity;
import com.beltevan.meipobang.util.APIConfig;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.SharedUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 网络请求:所有接口都从这里发出
 * 返回 {"code","msg","data","page"},回调的 Message.what 为 code,
 * Bundle 里放 "data"(data 重新序列化的字符串,没有时为 "")、"msg",有分页时放 "page"
 */
public class MHandler {

    /**
     * One client is shared by every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public interface DataCallBack {
        void returnMessage(Message msg);
    }

    /**
     * @param context   上下文
     * @param url       接口地址,"/"开头的相对地址加在 APIConfig.dase_url 后面
     * @param params    参数,可为 null
     * @param isGet     调用方都传 false,一律 post
     * @param sp        不为 null 时成功的数据(加密)存到 sp 的 key 下
     * @param key       存储用的 key
     * @param isTip     失败时是否提示 msg
     * @param allBody   true 时 "data" 里放整个返回内容
     * @param callBack  回调,在主线程
     */
    public MHandler(final Context context, String url, RequestParams params, boolean isGet,
                    final SharedPreferences sp, final String key, final boolean isTip,
                    final boolean allBody, final DataCallBack callBack) {
        // Only "/"-prefixed paths get the base URL; any other url is used as given.
        if (url.startsWith("/")) {
            url = APIConfig.dase_url + url;
        }
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                try {
                    // These reads throw on non-JSON text, a non-object body, or a missing or
                    // non-numeric code. That happens before anything is put in the Bundle, so the
                    // catch sends what = -1 with an empty Bundle.
                    JsonObject body = JsonParser.parseString(responseString).getAsJsonObject();
                    int code = body.get("code").getAsInt();
                    String msg = string(body.get("msg"));
                    String data = allBody ? responseString : string(body.get("data"));
                    message.what = code;
                    bundle.putString("data", data);
                    bundle.putString("msg", msg);
                    if (body.has("page") && !body.get("page").isJsonNull()) {
                        // page is passed on as raw JSON text.
                        bundle.putString("page", body.get("page").toString());
                    }
                    if (code == 0) {
                        // Only code 0 responses are stored, so the saved copy always comes from a
                        // successful call.
                        if (sp != null && key != null) {
                            SharedUtil.commitAESInfo(sp, key, data);
                        }
                    } else {
                        if (code == 903) {//未登录
                            Intent intent = new Intent(context, LoginActivity.class);
                            // Starting an activity from a non-Activity context needs
                            // FLAG_ACTIVITY_NEW_TASK, or the system throws.
                            if (!(context instanceof Activity)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                        if (isTip) Common.tip(context, msg);
                    }
                } catch (RuntimeException e) {
                    // -1 also marks a network failure, so callers cannot tell the two apart by
                    // what alone.
                    message.what = -1;
                    if (isTip) Common.tip(context, "返回参数异常");
                }
                message.setData(bundle);
                callBack.returnMessage(message);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (isTip) Common.tip(context, "网络太慢，请重试");
                Message message = Message.obtain();
                message.what = -1;
                message.setData(new Bundle());
                callBack.returnMessage(message);
            }
        };
        client.post(url, params, handler);
    }

    // data 可能是对象、数组或字符串;null 或没有时为 ""
    private static String string(JsonElement e) {
        // Primitives come back unquoted, e.g. abc rather than "abc". Objects and arrays come back
        // as JSON text.
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
