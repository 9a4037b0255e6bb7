package com.beltevan.meipobang.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统相关工具类
 */
public class SystemUtil {

    /** 是否有SD卡 */
    public static boolean hasSdcard(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(Context context, float dpValue) {
        // The +0.5 rounds to nearest, e.g. 25dp at density 1.5 gives 37.5+0.5 → 38px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 检查权限，全部已授权返回true；否则申请未授权的权限(结果回到 onRequestPermissionsResult 的 requestCode)，
     * 之前被拒绝过的给出提示，返回false
     */
    public static boolean allowPermiss(Activity activity, String tip, String[] permissions, int requestCode) {
        List<String> need = new ArrayList<String>();
        boolean denied = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                need.add(permission);
                // A rationale is shown if any permission still missing was denied before.
                denied |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (need.isEmpty()) {
            return true;
        }
        if (denied) {
            Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        }
        // Only the permissions not yet granted are requested; the result arrives asynchronously,
        // so the caller must continue in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, need.toArray(new String[need.size()]), requestCode);
        return false;
    }

    /** 用浏览器打开 */
    public static void loadbrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /** 应用是否在后台 */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // A null process list, or no entry for this package, counts as foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    // Any importance other than FOREGROUND, including visible, counts as
                    // background.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** 打开拨号 */
    public static void callTel(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number and places no call, so no CALL_PHONE
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /** 设备号 */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Needs READ_PHONE_STATE; without it this throws SecurityException.
        return tm.getDeviceId();
    }

    /** 复制到剪贴板 */
    public static void copy(String content, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", content));
    }

    public static int getPhoneWidth(Context context) {
        // Pixels for the current orientation, so the value changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
