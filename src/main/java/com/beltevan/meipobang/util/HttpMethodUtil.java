/*
 * Wraps each backend call in a static helper that builds RequestParams, usually shows a loading
 * dialog, and hands the request to MHandler with a callback. In each callback the dialog is
 * dismissed first, and only what == 0 runs the follow-up; any other code does nothing more.
 * Results leave through tagged EventBus posts, stored user data or changes to a passed-in view, so
 * callers react by subscribing rather than by return values. method_getUserInfo is the shared
 * refresh step that the edit and add-friend paths call after they succeed.
 */
package com.beltevan.meipobang.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.entity.ContactBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

//获取网络接口工具类
public class HttpMethodUtil {

	private static final String TAG = "HttpMethodUtil";

	// 获取验证码
	public static void method_getverifyCode(final Context context, String tel,
			final boolean ismodify) {
		final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
		RequestParams params = new RequestParams();
		params.add("phone", tel);
		String method = "https://app-api.example/api.php/regist/code";
		// The modify flag only swaps the endpoint; both requests send the same phone parameter.
		if (ismodify) {
			method = "https://app-api.example/api.php/userinfo/password_code";
		}
		new MHandler(context, method, params, false, null, null, true, false,
				new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message msg) {
						dialog.dismiss();
						switch (msg.what) {
						case 0:
							// Only a successful send notifies time_limit subscribers; a failed
							// request posts nothing.
							EventBus.getDefault().post("suc", "time_limit");
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * The request carries the uid held by CommParam as ucode.
	 */
	public static void method_getUserInfo(final Context context) {
		RequestParams params = new RequestParams();
		final SharedPreferences user_share = context.getSharedPreferences(
				"user_share", Context.MODE_PRIVATE);
		params.add("ucode", CommParam.getInstance().getUid());
		// A repeatable entity lets the same body be sent again if the client retries.
		params.setHttpEntityIsRepeatable(true);
		new MHandler(context, APIConfig.GETURL_GETUSERINFO, params, false,
				user_share, "user_detail", false, false,
				new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message msg) {
						switch (msg.what) {
						case 0:
							Bundle bundle = msg.getData();
							if (bundle != null) {
								String data = bundle.getString("data");
								// An empty data string is skipped, so the stored user data is kept
								// rather than overwritten with nothing.
								if (!data.equals("")) {
									SharedPreferences user_share = context
											.getSharedPreferences("user_share",
													Context.MODE_PRIVATE);
									HelperUtil.saveUserInfo(context,
											user_share, "", data);
								}

							}
							break;
						default:
							break;
						}
					}
				});
	}

	/***
	 * 更新用户数据
	 * 
	 * @param context
	 * @param paramsname
	 *            更新的key
	 * @param paramsvalue
	 *            更新的value
	 */
	public static void method_editUserInfo(final Context context,
			final String paramsname, final String paramsvalue) {
		final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
		RequestParams params = new RequestParams();
		String methodurl = "https://app-api.example/api.php/userinfo/edit_info";
		params.put(paramsname, paramsvalue);
		params.add("ucode", CommParam.getInstance().getUid());
		new MHandler(context, methodurl, params, false, null, null, true,
				false, new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message msg) {
						dialog.dismiss();
						switch (msg.what) {
						case 0:
							// Starts a refresh of the stored profile, then tells update_info
							// subscribers which key changed and its new value without waiting for
							// that refresh.
							method_getUserInfo(context);
							Bundle bundle = new Bundle();
							bundle.putString("tag", paramsname);
							bundle.putString("data", paramsvalue);
							EventBus.getDefault().post(bundle, "update_info");
							break;
						default:
							break;
						}
					}
				});
	}

	public static void collection_delete(final Context mContext,
			final String rid) {
		final Dialog dialog = DialogUtil.loadingDialog(mContext, null, false);
		RequestParams params = new RequestParams();
		params.add("rid", rid);
		params.add("ucode", CommParam.getInstance().getUid());
		new MHandler(mContext, "http://app-api.example/api.php/Resources/collection_del", params, false, null,
				null, true, false, new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (msg.what) {
						case 0:
							// On success a toast is shown and fresh_collect subscribers are asked
							// to reload.
							Common.tip(mContext, "成功取消收藏");
							EventBus.getDefault().post("suc", "fresh_collect");
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * 发送添加好友申请
	 */
	public static void AddFriend(final Context context,
			final TextView tv_handle, String uid, String code) {
		RequestParams params = new RequestParams();
		params.put("f_uid", uid);
		params.put("ucode", code);
		final Dialog dialog = DialogUtil.loadingDialog(context, null, false);
		new MHandler(context, APIConfig.add_friend, params, false, null, null,
				true, false, new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message msg) {
						if (dialog != null) {
							dialog.dismiss();
						}
						switch (msg.what) {
						case 0:
							// The button changes only after the user confirms this dialog, while
							// the profile refresh below starts at once.
							new DialogUtil(context).commonDialog2(
									1,
									context.getString(R.string.add_meiyou),
									null,
									context.getString(R.string.sure),
									null,
									context.getString(R.string.add_friend_suc),
									new DialogUtil.DialogCallBack() {
										@Override
										public void resulthandlerI(int id) {
											if (tv_handle != null) {
												tv_handle.setText("请求中");
												tv_handle
														.setBackgroundColor(Color.WHITE);
												tv_handle.setEnabled(false);
											}
										}
									});
							// 更新用户数据
							HttpMethodUtil.method_getUserInfo(context);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Shared between calls of getContactJoinInfo; each call copies it into a final local so its
	 * callback dismisses its own dialog even if a later call replaces this field.
	 */
	private static Dialog dialog = null;

	/***
	 * 同步联系人到服务器
	 * 
	 * @param context
	 * @param ishowDialog
	 * @param datalist
	 */
	public static void getContactJoinInfo(final Context context,
			final boolean ishowDialog, List<String> datalist) {
		RequestParams params = new RequestParams();
		if (ishowDialog) {
			dialog = DialogUtil.loadingDialog(context, null, false);
		}
		final Dialog loadingDialog = dialog;
		params.put("ucode", CommParam.getInstance().getUid());
		// The list is sent in its toString form, e.g. [a, b], after passing through
		// TextUtils.handleString.
		String phonetext = TextUtils.handleString(datalist.toString());
		params.put("phonetext", phonetext);
		new MHandler(context, APIConfig.match_friend, params, false, null,
				null, true, false, new MHandler.DataCallBack() {
					@Override
					public void returnMessage(Message msg) {
						// Without ishowDialog no dialog was created by this call, so nothing is
						// dismissed and the shared field is left alone.
						if (ishowDialog) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}
							dialog = null;
						}
						switch (msg.what) {
						case 0:
							String datastring = msg.getData()
									.getString("data");
							if (datastring != null && !datastring.equals("")) {
								// Parses the JSON array into ContactBean objects and posts the
								// list with no tag, so subscribers match it by type.
								ArrayList<ContactBean> listData = new Gson()
										.fromJson(
												datastring,
												new TypeToken<List<ContactBean>>() {
												}.getType());
								EventBus.getDefault().post(listData);

							}
							break;
						default:
							break;
						}
					}
				});
	}

}
