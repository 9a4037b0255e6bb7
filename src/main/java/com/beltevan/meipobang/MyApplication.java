/*
 * Sets up process-wide state when the app starts: onCreate stores the instance, opens the app_info
 * preferences, creates the working directories, configures the global image loader and its default
 * display options, then initialises xUtils. init_app_path must run before initImageLoader, because
 * the loader's disk cache directory is built from FILE_PATH_TEMP, which stays null until
 * init_app_path assigns it.
 */
package com.beltevan.meipobang;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.beltevan.meipobang.util.Common;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import org.xutils.x;

public class MyApplication extends Application {
    private static MyApplication myApplication;

    public SharedPreferences appSp;
    /**
     * Directory paths, each ending in a slash, assigned by init_app_path and readable from
     * anywhere once onCreate has run.
     */
    public  static  String FILE_PATH_TEMP, FILE_PATH_AUDIO,FILE_PATH_IMAGES_SMALL,FILE_PATH_IMAGES_MIDDLE,FILE_PATH_IMAGES_BIG;
    //图片加载相关
    public DisplayImageOptions options;

    @SuppressLint("StaticFieldLeak")
    public static Context mcontext;
    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        appSp = getSharedPreferences("app_info", Context.MODE_PRIVATE);
        init_app_path();
        initImageLoader(getApplicationContext());
        // The imgloading placeholder is shown while loading, on failure and for an empty URI, and
        // images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.imgloading)
                .showImageOnFail(R.mipmap.imgloading)
                .showImageForEmptyUri(R.mipmap.imgloading)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
        x.Ext.init(this);
    }
    public void init_app_path(){
        // For the internal path every directory below gets a hidden name, e.g. parent + "/." +
        // "temp/" gives ".../.temp/".
        String path = Common.isSDcardExist() ? Common.getSDFilePath() : getAppPath();
        FILE_PATH_TEMP = path+"temp/";
        FILE_PATH_IMAGES_SMALL = path+"images/small/";
        FILE_PATH_IMAGES_MIDDLE = path+"images/middle/";
        FILE_PATH_IMAGES_BIG = path+"images/big/";
        FILE_PATH_AUDIO = path+"audio/";
        // mkdirs also creates missing parents such as images/, and its result is not checked, so a
        // directory that cannot be made is left absent without an error.
        File path_temp = new File(FILE_PATH_TEMP);
        if (!path_temp.exists()){
            path_temp.mkdirs();
        }
        File path_small = new File(FILE_PATH_IMAGES_SMALL);
        if (!path_small.exists()){
            path_small.mkdirs();
        }
        File path_middle = new File(FILE_PATH_IMAGES_MIDDLE);
        if (!path_middle.exists()){
            path_middle.mkdirs();
        }
        File path_big = new File(FILE_PATH_IMAGES_BIG);
        if (!path_big.exists()){
            path_big.mkdirs();
        }
        File path_audio = new File(FILE_PATH_AUDIO);
        if (!path_audio.exists()){
            path_audio.mkdirs();
        }
    }
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        String path =  MyApplication.FILE_PATH_TEMP;
        // The loader runs at priority 4 (one below normal), serves the most recently queued
        // request first, keeps one decoded size per image in memory, limits memory decodes to
        // 480x800, and names disk files by hash code in a cache folder under the temp directory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)// 50 Mb
                .memoryCacheExtraOptions(480, 800)
                .diskCacheFileNameGenerator(
                        new HashCodeFileNameGenerator())
                .diskCache(
                        new UnlimitedDiskCache(new File(path + "/cache")))
                .diskCacheFileCount(80).writeDebugLogs().build();

        ImageLoader.getInstance().init(config);

    }
    /**
     * The trailing "/." makes every name appended by init_app_path start with a dot.
     */
    private String getAppPath()
    {
        return getApplicationContext().getFilesDir().getParent() + "/.";
    }
    /**
     * Synchronized lazy accessor; once onCreate has run it returns the running Application.
     */
    public static synchronized MyApplication getInstance() {
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }
}
