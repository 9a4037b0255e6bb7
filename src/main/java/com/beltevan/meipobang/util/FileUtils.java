package com.beltevan.meipobang.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** 在SD卡上建临时文件(下载完成后改名为保存路径) */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        // File.createTempFile wants a prefix of 3+ chars; the caller passes "IS"
        File file = new File(Environment.getExternalStorageDirectory(), prefix + System.currentTimeMillis() + suffix);
        // Prefix "IS" with suffix ".jpg" gives "IS<millis>.jpg" in the storage root. An existing
        // file is left as it is.
        file.createNewFile();
        return file;
    }
}
