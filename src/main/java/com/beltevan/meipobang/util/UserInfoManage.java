/*
 * Holds the current user's profile in two ways. An instance loads, saves and uploads a JSON
 * profile kept under user_base in the user_info preferences. A static lookup reads the user cached
 * in CommParam or else the user_detail entry of user_share. The two paths use different preference
 * files and keys.
 */
package com.beltevan.meipobang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltevan.meipobang.common.CommParam;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class UserInfoManage {
	private static UserInfoManage userInfoManage =null;
	public UserInfo userInfo;
	Context ctx;
	SharedPreferences userSp;
	public UserInfoManage(Context ctx){
		userInfo=null;
		this.ctx=ctx;
		userSp = ctx.getSharedPreferences("user_info",Context.MODE_PRIVATE);
		String user_base=userSp.getString("user_base", "");
		// Gson returns null for an empty string, so with nothing stored userInfo stays null.
		setUserInfo(user_base);
	}
	public static UserInfoManage getUserInfoManage(Context ctx){
		// Later calls return the first instance and ignore the context they pass.
		if(userInfoManage==null){
			userInfoManage=  new UserInfoManage(ctx);
		}
		return userInfoManage;
	}
	
	public void setUserInfo(String user_base) {
		Gson gson=new Gson();
		userInfo=gson.fromJson(user_base, UserInfo.class);
	}

	public void saveLocalitUserInfo(String user_base) {
		SharedPreferences.Editor userEdit = userSp.edit();
		userEdit.putString("user_base",user_base);
		// commit writes synchronously on the calling thread.
		userEdit.commit();
	}
	
	public void uplaodUserInfo() {
		RequestParams params=new RequestParams();
        params.addBodyParameter("head_img",userInfo.getLocalityhead_img() );
        params.addBodyParameter("nack_name",userInfo.getNack_name());
        params.addBodyParameter("address",userInfo.getAddress());
        params.addBodyParameter("add_friends",userInfo.getAdd_friends());
        CHttpUtils cHttpUtils= new CHttpUtils(ctx) {
			@Override
			public void RequestCallBackOk(Boolean isOk, JSONObject jsonObject) {
				if(isOk){
					// The local copy is written only after the server reports success.
					saveLocalitUserInfo(userInfo.toString());
				}
			}
		};
		cHttpUtils.setShowLoading(false, "请稍等...");
		cHttpUtils.execute("https://app-api.example/api.php/userinfo/edit_info",params);
	}
	/**
	 * 获取缓存的用户信息
	 */
	public static UserInfo getUserInfo(Context context) {
        // Same lookup as Messagemanager's, but with a caller-supplied context; a JSON error is
        // logged and null is returned.
        UserInfo user = CommParam.getInstance().getUser();
        if (user == null) {
            SharedPreferences userSp = context.getSharedPreferences("user_share", context.MODE_PRIVATE);
            String userDetail = SharedUtil.getAESInfo(userSp, "user_detail");
            if (!userDetail.equals("")) {
                try {
                    user = new Gson().fromJson(userDetail, UserInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (user != null) {
                    CommParam.getInstance().setUser(user);
                }
            }
        }
        return user;
    }


}
