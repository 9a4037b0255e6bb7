/*
 * Wraps an xUtils POST so that a subclass handles every outcome in one callback,
 * RequestCallBackOk. execute checks connectivity, can show a loading dialog, adds the cached
 * user's ucode to the body, then parses the JSON reply and routes it by its code field. The
 * callback gets true with the parsed object only when code equals ErrorCode.OK; otherwise it gets
 * false with the object or null.
 */
package com.beltevan.meipobang.util;

import android.content.Context;
import android.content.Intent;

import com.beltevan.meipobang.activity.LoginActivity;
import com.beltevan.meipobang.common.CommParam;
import com.library.shenglin.mylibrary.util.FlippingLoadingDialog;
import com.library.shenglin.mylibrary.util.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class CHttpUtils {
	FlippingLoadingDialog loadingDialog;
	/**
	 * Controls only the offline message; server, parse and network-error messages are shown
	 * regardless.
	 */
	Boolean isTip=true;
	Boolean isShow=false;
	String loadingTip="";
	Context context;
	UserInfoManage userInfoManage;
	UserInfo userInfo=null;
	
	public void isTip(Boolean isTip){
		this.isTip=isTip;
	}
	public void setShowLoading(Boolean isShow,String loadingTip){
		this.isShow=isShow;
		this.loadingTip=loadingTip;
	}
	
	public CHttpUtils(Context context){
		this.context=context;
		userInfoManage=UserInfoManage.getUserInfoManage(context);
		// Read once at construction, so a login after this object is built does not add ucode to
		// its requests.
		userInfo=CommParam.getInstance().getUser();
	}
	
	public void execute(String url,RequestParams params){
		if(!NetUtils.isConnected(context)){
			// The callback runs before the tip, and no dialog or request is started.
			RequestCallBackOk(false, null);
			if(isTip)Common.tip(context, "检测不到网络，请检查网络设置", 0);
			return;
		}
		if(isShow){
			loadingDialog=new FlippingLoadingDialog(context,loadingTip);
			loadingDialog.show();
		}
		if(null!=userInfo) {
			params.addBodyParameter("ucode", userInfo.getUcode());
		}
		params.setUri(url);
		x.http().post(params,new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				if(loadingDialog!=null)loadingDialog.dismiss();
				Logger.i("CHttpUtils","CHttpUtils:"+result);
				try{
					JSONObject jsonObject=new JSONObject(result);
					int code=jsonObject.getInt("code");
					if(ErrorCode.OK==code){
						RequestCallBackOk(true, jsonObject);
					}else if(code==903) {//未登录

						Intent intent=new Intent(context,LoginActivity.class);
						context.startActivity(intent);
						Common.tip(context, jsonObject.getString("msg"), 0);
						RequestCallBackOk(false, jsonObject);
					}else {
						Common.tip(context, jsonObject.getString("msg"), 0);
						RequestCallBackOk(false, jsonObject);
					}
				}catch (JSONException e) {
					// Reached when the reply is not JSON, has no integer code, or has no msg on a
					// non-OK reply; the payload passed on is null.
					RequestCallBackOk(false, null);
					Common.tip(context, "返回参数异常", 0);
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Unlike onSuccess, the callback here runs before the dialog is dismissed.
				RequestCallBackOk(false, null);
				if(loadingDialog!=null)loadingDialog.dismiss();
				Common.tip(context, "网络太慢，请重试", 0);
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				RequestCallBackOk(false, null);
				if(loadingDialog!=null)loadingDialog.dismiss();
				Common.tip(context, "取消成功", 0);
			}
		});
	}
	public abstract void RequestCallBackOk(Boolean success,JSONObject jsonData);
}
