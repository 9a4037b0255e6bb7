/*
 * Holds shared constants: storage paths, activity request codes, preference and intent keys, and
 * integer message codes. Interface fields are implicitly public, static and final, so any class
 * can read them directly.
 */
package com.beltevan.meipobang.common;

public interface FinalVarible {
    String WEBCACHE = "/Meipobang/web";
    String PROJECT_PATH = "/Meipobang";
    String PIC_PATH = "/Meipobang/pic/";
    String TAKE_PIC_PATH = "/Meipobang/photos";
    String IMAGE_FILE_NAME = "face.png";
    String Log_PATH = "/Meipobang/crashlog/";

    /**
     * Activity result request codes. The values 0 to 2 must stay distinct so that a result
     * callback can tell which request it answers.
     */
    int IMAGE_REQUEST_CODE = 0;
    int CAMERA_REQUEST_CODE = 1;
    int RESULT_REQUEST_CODE = 2;
    /**
     * Permission request codes run from 3 to 7, so none of them overlaps the result codes above.
     */
    int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 3;       //通讯录
    int MY_PERMISSIONS_REQUEST_LOCATION = 4;           //定位
    int MY_PERMISSIONS_REQUEST_CAMERA = 5;             //相机权限
    int MY_PERMISSIONS_REQUEST_SDCARD = 6;            //sd卡读写权限
    int MY_PERMISSIONS_REQUEST_CALL = 7;             //打电话权限

    /**
     * These strings are stored or passed as keys, so changing a value breaks data already saved
     * under it, even if the constant name stays the same.
     */
    String USERDETAIL = "user_detail";
    String APK_NAME = "";
    String SEED = "0123456789ABCDEF";
    String PINGJIA_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.beltevan.meipobang";

    String BAR_TITLE = "bar_title";
    String BAR_LEFT = "bar_left_text";

    String CURR_NAME = "current_username";
    String CURR_PWD = "current_pwd";
    String OPENID = "current_code";
    String PARAMS_NAME = "param_name";
    String RESULT = "Result";
    String LOADURL = "loading_url";
    String RESOURCES_STATUS = "current_code";

    String ISFIRS = "is_first";
    String ISLOGIN = "islogin";
    String TAG_TIMELIMIT = "time_limit";
    String TAG_LOGINFRESH = "login_suc";
    String TAG_LOCATION = "tag_location";
    String USER_SHARE = "user_share";
    String BASE_SHARE = "base_share";
    String TAG_SHARE = "tag_share";
    String TAG_SELECT_Home = "tag_select_home";
    String TAG_LOCATION_HOME = "tag_location_home";
    String TAG_FRESH_RECHARGE = "recharege_refresh";
    String TAG_FRESH_TAG = "refresh_tag";

    String UPDATETIME = "up_time";
    String TAG_MSG = "tag_recMsg";
    String PAGE_TAG = "tag";

    String TAG_SELECT = "tag_select";

    String TAG_EXIT = "exit";
    String TAG_IMG_DELTE = "DETELE";
    String TAG_IMG_ADD = "ADD";

    String TAG_REFRESH_RESOURCE = "tag_refresh_source";
    String TAG_PAY_CANCEL = "tag_pay_cancle";
    String FRESH_COLLECT = "fresh_collect";
    /**
     * The wait order adapter uses this key to pass an order id to the next screen.
     */
    String DATA = "data";

    /**
     * These three codes are all distinct, so a switch on them can tell them apart.
     */
    int GETDATA = 17;
    int FRESH_MEIYOU = 18;
    int FRESH = 16;
}
