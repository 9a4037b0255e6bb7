package com.beltevan.meipobang.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.beltevan.meipobang.common.FinalVarible;

import java.io.File;

/**
 * 对话框工具
 */
public class DialogUtil {

    public interface DialogCallBack {
        // 两个按钮时:1 左边(取消),2 右边(确定);一个按钮时为 2
        void resulthandlerI(int id);
    }

    private Context context;

    public DialogUtil(Context context) {
        this.context = context;
    }

    // 加载中(调用方都不传 msg)
    public static Dialog loadingDialog(Context context, String msg, boolean cancelable) {
        // The dialog is already shown on return, and the caller must dismiss it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * 通用提示框
     *
     * @param type  1 一个按钮(right),2 两个按钮(left,right)
     * @param title 标题,null 不显示
     * @param one   第一行内容,调用方都传 null(不显示)
     * @param two   内容
     */
    public void commonDialog2(int type, String title, String left, String right, String one,
                              String two, final DialogCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(two);
        // The right button is always added as the positive button. Any type other than 2 gives
        // only this one.
        builder.setPositiveButton(right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // callBack may be null; the dialog still closes.
                if (callBack != null) callBack.resulthandlerI(2);
            }
        });
        if (type == 2) {
            builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) callBack.resulthandlerI(1);
                }
            });
        }
        builder.show();
    }

    /**
     * 选择图片:相册(requestCode 0)或拍照(requestCode 1,存为 FileUtil.getTakepicPath()/picname)
     *
     * @param checkPermission true 时先检查相机和存储权限,没有则申请(requestCode 5)
     */
    public void getpicDialog(final Activity activity, final String picname, boolean checkPermission) {
        // If allowPermiss returns false, no chooser is shown, and the picker has to be opened
        // again later.
        if (checkPermission && !SystemUtil.allowPermiss(activity, "请允许使用相机和存储",
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, FinalVarible.MY_PERMISSIONS_REQUEST_CAMERA)) {
            return;
        }
        new AlertDialog.Builder(activity).setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the item order: 0 is the album, 1 is the camera.
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    activity.startActivityForResult(intent, FinalVarible.IMAGE_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // With EXTRA_OUTPUT the camera writes the photo to this file, and the result
                    // Intent may carry no data, so read the file. Reusing a picname overwrites the
                    // earlier photo.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getTakepicPath(), picname)));
                    activity.startActivityForResult(intent, FinalVarible.CAMERA_REQUEST_CODE);
                }
            }
        }).show();
    }
}
