/*
 * Holds the server endpoints the app uses as static strings. The first group are complete URLs,
 * and the later group are paths starting with a slash that carry no scheme or host. Entries
 * declared without final can be reassigned at run time, so readers see whatever value was last
 * stored. Most complete URLs use http, while the block from login through edit_info uses https.
 */
package com.beltevan.meipobang.util;

public class APIConfig {
	/**
	 * Not final, unlike the complete URLs around it; it and share_resource are the only complete
	 * URLs here that can be reassigned.
	 */
	public static String GETURL_GETUSERINFO="http://app-server.example/api.php/userinfo/my";
	public static final String citylist="http://app-server.example/api.php/global/citylist";
	public static final String uploadimg="http://app-server.example/api.php/Global/uploadimg";
	public static final String add_resources="http://app-server.example/api.php/Resources/add_resources";//发布资源
	public static final String edit_resources="http://app-server.example/api.php/Resources/edit_resources";//编辑资源 
	public static final String list_resources="http://app-server.example/api.php/Resources/list_resources";//资源列表
	public static final String resources_view="http://app-server.example/api.php/Resources/resources_view";//资源详情
	/**
	 * This entry and those through edit_info use https; the other complete URLs in this class use
	 * http.
	 */
	public static final String login="https://app-server.example/api.php/login/login";//登陆
	public static final String regist_code="https://app-server.example/api.php/regist/code";//注册验证码
	public static final String regist_regist="https://app-server.example/api.php/regist/regist";//注册账号
	public static final String find_password="https://app-server.example/api.php/userinfo/find_password";//找回密码
	public static final String edit_password="https://app-server.example/api.php/userinfo/edit_password";//修改密码
	public static final String password_code="https://app-server.example/api.php/userinfo/password_code";//找回、重置密码验证码
	
	public static final String edit_info="https://app-server.example/api.php/userinfo/edit_info";//修改用户基本信息
	public static final String userView="http://app-server.example/api.php/user/userView";//用户详情信息
	public static final String addFriend="http://app-server.example/api.php/UserFriend/addFriend";//添加好友
	public static final String matchesFriend="http://app-server.example/api.php/UserFriend/matchesFriend";//匹配好友匹配接口
	public static final String report="http://app-server.example/api.php/user/report";//添加举报
	
	public static final String my_visitor="http://app-server.example/api.php/Resources/my_visitor";//资源浏览记录（给自己）
	public static final String collection_add="http://app-server.example/api.php/Resources/collection_add";//添加资源收藏
	public static final String collection_del="http://app-server.example/api.php/Resources/collection_del";//删除我的收藏
	public static final String collection_lists="http://app-server.example/api.php/Resources/collection_lists";//我的收藏
	public static final String friendResources="http://app-server.example/api.php/Resources/friendResources";//上架好友资源
	
	/**
	 * Both hold the same bare host with no trailing slash, so a path that already begins with a
	 * slash can be appended to either one directly.
	 */
	public static final String dase_url="http://app-server.example";
	public static final String pic_url="http://app-server.example";
	public static final String uploadvoice="http://app-server.example/api.php/Global/uploadSound";
	public static final String searchUsers="http://app-server.example/api.php/user/searchUsers";
	
	/**
	 * From here on the entries are host-relative paths under /api.php or /sj.php, except
	 * share_resource, which is a complete URL.
	 */
	public static String GETURL_ADORCHECKUPDATE="/api.php/appversion/app_new";
	public static String GETURL_FEEDBAKC="/api.php/userback/add";
	/**
	 * Same path as the complete uploadimg URL above, in relative form.
	 */
	public static final String submit_pic="/api.php/Global/uploadimg";
	public static final String all_meipo="/api.php/user/all_users";
	public static final String friendslist="/api.php/UserFriend/getMyFriend";
	public static final String list_resources_person="/api.php/Resources/user_resources";
	public static String account_turnoverlist="/api.php/Turnover/lists";
	public static String account_tixian="/api.php/Turnover/withdraw";
	public static String account_recharege1="/api.php/Turnover/recharge";
	public static String account_pay_order="/api.php/Turnover/pay_ordernum";
	public static String resoure_jd="/api.php/Resources/fileFreezeMoneyList";
	public static final String other_resource_income = "/api.php/Resources/income";
	public static String resource_jd_item="/api.php/Resources/fileFreezeMoney";
	/**
	 * Ends with a slash, so a value concatenated onto it becomes the final path segment.
	 */
	public static String share_resource="http://app-server.example/api.php/Global/resourcesShare/rid/";
	/**
	 * Same path as the complete addFriend URL above; match_friend likewise repeats the
	 * matchesFriend path.
	 */
	public static String add_friend="/api.php/UserFriend/addFriend";
	public static String delete_friends="/api.php/UserFriend/deleteFriend";
	public static String refuse_friend="/api.php/UserFriend/refuseFriend";
	public static String agree_friend="/api.php/UserFriend/agreeFriend";
	public static String match_friend="/api.php/UserFriend/matchesFriend";
	public static String mark_friend="/api.php/UserFriend/editFriendMark";
	public static final String jigou_all_meipo="/api.php/user/companyUsers";
	/**
	 * This entry and the next go through /sj.php instead of /api.php.
	 */
	public static final String jigou_list="/sj.php/user/all_users";
	public static final String jigou_detail="/sj.php/Userinfo/other";
	
	/**
	 * Order endpoints; every entry in this run except order_history_chat is under /api.php/Order.
	 */
	public static String order_list="/api.php/Order/listOrder";//集合
	public static String order_sm="/api.php/Order/getOrder";//接收的扫描
	public static String order_sm_detail="/api.php/Order/viewOrder";//订单信息
	public static String order_sm_handle="/api.php/Order/agreeOrder";//扫描处理
	public static String order_sm_grade="/api.php/Order/evaluateOrder";//评价订单
	public static String order_sm_suc="/api.php/Order/successOrder";//扫描成功
	public static String order_sm_fail="/api.php/Order/failOrder";//没扫描
	public static String order_delte="/api.php/Order/delOverOrder";
	public static String order_cancel="/api.php/Order/cancelOrder";
	public static String order_history_chat="/api.php/Systemmsg/single_lists";
	public static final String resource_v="/api.php/Resources/resourcesfield";
	public static String xieyi="/api.php/Global/article/id/6";
	public static final String res_praise="/api.php/Resources/praise_add";
	public static final String delete_resource="/api.php/Resources/del_resources";
	public static final String publish_resource="/api.php/Resources/public_resources";
	public static String location="/api.php/userinfo/location_device";
	public static String system_msg_list="/api.php/Systemmsg/lists";
	
	
}
