package com.beltevan.meipobang.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SpocketHelper {

    /** 当前版本号，用作首次启动标记的键 */
    public static String getPackageVersion(Context context) {
        return SystemUtil.getVersionName(context);
    }

    /** 安装apk */
    public static void openApk(Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed when context is not an Activity, for example a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
