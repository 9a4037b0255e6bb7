package com.beltevan.meipobang.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SD卡上的图片文件
 */
public class FileUtil {

    /** 拍照、裁剪图片的目录 */
    public static String getTakepicPath() {
        // The folder is created on demand, so callers can write straight into the returned path.
        File dir = new File(Environment.getExternalStorageDirectory(), "meipobang/pic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** 图片以PNG写到拍照目录，失败返回null */
    public File writeBitmapToSD(String name, Bitmap bitmap) {
        File file = new File(getTakepicPath(), name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so quality 100 has no effect. A file with the same name is
            // overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
