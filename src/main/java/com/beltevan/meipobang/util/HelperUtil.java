package com.beltevan.meipobang.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.HomeActivity;
import com.beltevan.meipobang.activity.LoginActivity;
import com.beltevan.meipobang.common.CommParam;
import com.beltevan.meipobang.common.MHandler;
import com.beltevan.meipobang.db.ResourceDaoImpl;
import com.beltevan.meipobang.db.ResourceKV;
import com.beltevan.meipobang.entity.DownloadItemBean;
import com.beltevan.meipobang.entity.Option;
import com.beltevan.meipobang.service.LocationService;
import com.beltevan.meipobang.service.UpdateVersionService;
import com.google.gson.Gson;
import com.library.shenglin.mylibrary.pickerview.OptionsPickerView;

import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面跳转、用户数据、资源字典等辅助方法
 */
public class HelperUtil {
    /**
     * The Context is used for the request, the version name, the dialog and the service start, so
     * it must be able to show a dialog when showDialog is true.
     */
    private Context context;
    // 有新版本时是否弹框提示下载
    private boolean showDialog;

    public HelperUtil(Context context, boolean showDialog) {
        this.context = context;
        this.showDialog = showDialog;
    }

    /**
     * 检查新版本:返回 {version,url,title,total_size},
     * 发出 "appversion"(isnew,url),需要时弹框并用 UpdateVersionService 下载
     */
    public void checkNewApp() {
        new MHandler(context, APIConfig.GETURL_ADORCHECKUPDATE, null, false, null, null, false, false,
                new MHandler.DataCallBack() {
                    @Override
                    public void returnMessage(Message msg) {
                        // A non-zero what or an empty data string ends the check silently, with no
                        // "appversion" event.
                        if (msg.what != 0 || msg.getData().getString("data").equals("")) return;
                        // item stays final because the dialog callback below uses it later to fill
                        // in the download fields.
                        final DownloadItemBean item = new Gson().fromJson(msg.getData().getString("data"), DownloadItemBean.class);
                        // A remote version of "1.10" against a local "1.9" compares 10 with 9, so
                        // it counts as new.
                        boolean isnew = compareVersion(item.version, SystemUtil.getVersionName(context)) > 0;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isnew", isnew);
                        bundle.putString("url", item.url);
                        // The event is posted whether or not the version is new, so subscribers
                        // also learn when there is no update.
                        EventBus.getDefault().post(bundle, "appversion");
                        if (isnew && showDialog) {
                            new DialogUtil(context).commonDialog2(2, context.getString(R.string.prompt),
                                    context.getString(R.string.cancel), context.getString(R.string.update_now), null,
                                    context.getString(R.string.found_last_version), new DialogUtil.DialogCallBack() {
                                        @Override
                                        public void resulthandlerI(int id) {
                                            if (id == 2) {
                                                // The path is always the same, so each update
                                                // download replaces the previous file.
                                                item.save_path = MyApplication.FILE_PATH_TEMP + "update.apk";
                                                item.state = 1;
                                                Intent intent = new Intent(context, UpdateVersionService.class);
                                                intent.putExtra("download", item);
                                                context.startService(intent);
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    // 按 "." 分段比较版本号
    private static int compareVersion(String v1, String v2) {
        // Every part must parse as an integer; any other part throws NumberFormatException.
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // A missing trailing part counts as 0, so "1.2" and "1.2.0" are equal.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            // The sign of the result is what matters: positive means v1 is newer.
            if (x != y) return x - y;
        }
        return 0;
    }

    public static void startMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
        activity.finish();
    }

    public static void startLoginActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    /**
     * 保存登录用户:data 为用户 json;pwd 不为空时同时记下账号和密码(自动登录用)
     */
    public static void saveUserInfo(Context context, SharedPreferences user_share, String pwd, String data) {
        // Null or empty data changes nothing and posts no "login_suc".
        if (data == null || data.equals("")) return;
        UserInfo user = new Gson().fromJson(data, UserInfo.class);
        CommParam.getInstance().setUser(user);
        // The user is set in CommParam and stored before "login_suc" is posted, so handlers that
        // read it see the new user.
        SharedUtil.commitAESInfo(user_share, "user_detail", data);
        // pwd must not be null; pass "" to store only the user detail.
        if (!pwd.equals("")) {
            SharedUtil.commitAESInfo(user_share, "current_username", user.getPhone());
            SharedUtil.commitAESInfo(user_share, "current_pwd", pwd);
        }
        EventBus.getDefault().post("login_suc", "login_suc");
    }

    /**
     * 启动定位服务
     *
     * @param restart true 时先停掉正在运行的服务重新定位
     */
    public static void startLocationService(Context context, boolean restart) {
        Intent intent = new Intent(context, LocationService.class);
        // Stopping first makes the start below create the service anew instead of only sending
        // another start command.
        if (restart) context.stopService(intent);
        context.startService(intent);
    }

    /**
     * 退出登录:清掉保存的用户和密码,通知界面和服务退出,打开登录界面(调用方 toLogin 都为 true)
     */
    public static void logOut(Context context, boolean toLogin) {
        SharedPreferences user_share = context.getSharedPreferences("user_share", Context.MODE_PRIVATE);
        // current_username is kept; only the detail and the password are removed.
        user_share.edit().remove("user_detail").remove("current_pwd").commit();
        CommParam.getInstance().setUser(null);
        context.stopService(new Intent(context, LocationService.class));
        EventBus.getDefault().post("exit", "exit");
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    // 字段 name 的选项
    public static ArrayList<Option> getDataFromDB(ResourceDaoImpl resourceDao, String name) {
        ArrayList<Option> ops = new ArrayList<Option>();
        // Only the first matching row is used; no row or no option list gives an empty list.
        List<ResourceKV> list = resourceDao.find(null, "name = ?", new String[]{name}, null, null, null, null);
        if (list.size() > 0 && list.get(0).getOptionList() != null) {
            ops.addAll(list.get(0).getOptionList());
        }
        return ops;
    }

    // 字段 name 在分组 group 里的字典项,没有时为 null
    public static ResourceKV getDataFromDB2(ResourceDaoImpl resourceDao, String name, String group) {
        List<ResourceKV> list = resourceDao.find(null, "name = ? and kv_group = ?", new String[]{name, group}, null, null, null, null);
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 选择器的数据:按标题和分组找字典项,放到选择器的 tag 里,返回显示的文字(带单位)
     */
    public static ArrayList<String> getDataFromDB(ResourceDaoImpl resourceDao, String title, String group,
                                                  OptionsPickerView<?> optionsPickerView) {
        ArrayList<String> data = new ArrayList<String>();
        List<ResourceKV> list = resourceDao.find(null, "title = ? and kv_group = ?", new String[]{title, group}, null, null, null, null);
        // When nothing matches, the picker's tag is left as it was.
        if (list.size() == 0) return data;
        ResourceKV resourceKV = list.get(0);
        optionsPickerView.setTag(resourceKV);
        if (resourceKV.getType().equals("select")) {
            for (Option option : resourceKV.getOptionList()) {
                // The unit is added to every entry, e.g. value "170" with unit "cm" gives "170cm".
                data.add(option.getV() + resourceKV.getUnit());
            }
        } else {
            for (String num : resourceKV.getNumlist()) {
                data.add(num + resourceKV.getUnit());
            }
        }
        return data;
    }

    // 选项 key 对应的显示值
    public static String MapValue(ArrayList<Option> ops, String key) {
        for (Option option : ops) {
            // The first option with that key wins; no match gives "".
            if (option.getK().equals(key)) return option.getV();
        }
        return "";
    }

    // "18岁,23岁" 显示成 "18-23岁"
    public static void showMoreData(String data, String unit, TextView textView) {
        // Every unit and every comma is replaced, so a single value like "18岁" stays "18岁".
        textView.setText(data.replace(unit, "").replace(",", "-") + unit);
    }

    // 把 [start,end) 的文字改成 color
    public static void changeTextpartColor(TextView textView, int color, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        // start and end must lie within the current text, or setSpan throws
        // IndexOutOfBoundsException.
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    public static String getOneDecimal(double num) {
        // Uses the default locale, so the decimal mark can be a comma; 3.14 gives "3.1".
        return String.format("%.1f", num);
    }

    // 添加图片的按钮
    public static ImageView createImageview(Context context) {
        ImageView imageView = new ImageView(context);
        // 80dp, e.g. 160px at density 2.
        int size = SystemUtil.dip2px(context, 80);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    // 一张图片:R.id.image 显示图片,R.id.default_img 为封面标记(默认隐藏)
    public static View createImageview2(Context context, Bitmap bitmap) {
        View view = View.inflate(context, R.layout.base_pic_item, null);
        int size = SystemUtil.dip2px(context, 80);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // A null bitmap keeps whatever R.id.image shows in the layout.
        if (bitmap != null) ((ImageView) view.findViewById(R.id.image)).setImageBitmap(bitmap);
        return view;
    }

    // 本地图片文件
    public static View createImageview3(Context context, File file) {
        // When the file can't be decoded, decodeFile gives null and the view keeps its default
        // image.
        return createImageview2(context, BitmapFactory.decodeFile(file.getPath()));
    }
}
