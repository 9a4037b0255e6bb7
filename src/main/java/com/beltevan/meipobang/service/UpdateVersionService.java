/*
 * Downloads an APK update on a background thread and reports progress through one notification
 * that is updated in place. onStartCommand stores the DownloadItemBean from the intent's
 * "download" extra and calls startDownload. That posts the starting notification and runs
 * downloadRunable, which writes to a temp file, sends PROGRESS messages to handler, and checks
 * size and signature before renaming the file to the save path and sending SUCCESS or FAILED.
 * Tapping the notification broadcasts UPDATE_STATUS_ACTION, which NotificationReceiver turns into
 * a new download attempt when none is running.
 */
package com.beltevan.meipobang.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.beltevan.meipobang.R;
import com.beltevan.meipobang.entity.DownloadItemBean;
import com.beltevan.meipobang.util.FileUtils;
import com.beltevan.meipobang.util.MessageRecieveManager;
import com.beltevan.meipobang.util.SpocketHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateVersionService extends Service{

	/**
	 * Set in onCreate and cleared in onDestroy, so the static getter returns null whenever the
	 * service is not running.
	 */
	private static UpdateVersionService service;
	/**
	 * Built once in onCreate and then changed in place by startDownload, downloadRunable and
	 * handler; each notify call reposts it under id 0, replacing the shown state.
	 */
	private Notification notification;
	public static final String UPDATE_STATUS_ACTION="UpdateVersionService.UPDATE_STATUS_ACTION";
	private NotificationManager notificationManager;
	/**
	 * Static: set true in startDownload and back to false by SUCCESS, by FAILED, or by a null
	 * apkInfo. Both entry points check it before starting a download.
	 */
	public static boolean isDownloading=false;
	private NotificationReceiver notificationReceiver;
	/**
	 * Zero-length array used only as the monitor for the check-and-start in onStartCommand.
	 */
	private int[] lock=new int[0];
	/**
	 * Replaced only by an onStartCommand call that finds no download running; a retry tap reuses
	 * the last value.
	 */
	private DownloadItemBean apkInfo;
	/**
	 * Message codes for handler; only PROGRESS carries data, the percentage in arg1.
	 */
	private final int PROGRESS=0;
	private final int SUCCESS=1;
	private final int FAILED=2;
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){  
		public void handleMessage(Message msg) {   
			try{
				switch (msg.what) {
				case PROGRESS:
					notification.contentView.setProgressBar(R.id.download_progressbar, 100, msg.arg1, false);
					notification.contentView.setTextViewText(R.id.download_progress, msg.arg1+"%");
					break;
				case SUCCESS:
					isDownloading=false;
					notification.tickerText="下载完成";
					notification.contentView.setTextViewText(R.id.download_progress, "点击安装");
					// The content intent switches from the retry broadcast to an install view of
					// the saved file, so a tap now opens the package installer.
					Uri uri = Uri.fromFile(new File(apkInfo.save_path));
					Intent mIntent=new Intent(Intent.ACTION_VIEW);
					mIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					PendingIntent mContentIntent= PendingIntent.getActivity(UpdateVersionService.this, 0, mIntent, 0);
					notification.flags=Notification.FLAG_FOREGROUND_SERVICE|Notification.FLAG_AUTO_CANCEL|Notification.FLAG_NO_CLEAR|Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_ONGOING_EVENT;
					notification.defaults|=Notification.DEFAULT_SOUND;
					notification.ledARGB=Color.BLUE;
					notification.ledOnMS=5000;
					notification.contentIntent=mContentIntent;
					notification.when=System.currentTimeMillis();
					SpocketHelper.openApk(uri, UpdateVersionService.this);
					Intent successIntent=new Intent();
					successIntent.setAction(MessageRecieveManager.UPDATE_SUCCESS_ACTION);
					sendBroadcast(successIntent);
					break;
				case FAILED:
					isDownloading=false;
					notification.tickerText="下载失败";
					notification.when=System.currentTimeMillis();
					notification.ledARGB=Color.BLUE;
					notification.ledOnMS=5000;
					notification.defaults|=Notification.DEFAULT_SOUND;
					// The content intent is left as the UPDATE_STATUS_ACTION broadcast set in
					// onCreate, so tapping the failed notification starts a new attempt.
					notification.contentView.setTextViewText(R.id.download_progress, "点击重试");
					Intent failIntent=new Intent();
					failIntent.setAction(MessageRecieveManager.UPDATE_FAIL_ACTION);
					sendBroadcast(failIntent);
					break;
				default:
					break;
				}
				// Runs after every message, PROGRESS included, so each progress step reposts
				// notification id 0.
				notificationManager.notify(0, notification);
				// Only success stops the service; after a failure it stays alive so its receiver
				// can handle the retry tap.
				if(msg.what==SUCCESS){
					stopSelf();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}; 
	};  

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static UpdateVersionService getUpdateVersionServiceInstance(){
		return service;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		service=this;
		notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;
		notification.contentView = new RemoteViews(getPackageName(), R.layout.download_item);
		Log.i("onCreate Notification", "notification.flags"+notification.flags);
		// Starting flags keep the notification ongoing and prevent it from being cleared while the
		// service is alive.
		notification.flags=Notification.FLAG_FOREGROUND_SERVICE|Notification.FLAG_NO_CLEAR|Notification.FLAG_ONGOING_EVENT;
		Intent intent= new Intent(UPDATE_STATUS_ACTION);
		// Uses request code 0 with FLAG_UPDATE_CURRENT; the receiver registered below answers this
		// broadcast.
		PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);  
		notification.contentIntent=contentIntent;
		notificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		registerMessageReceiver();
	}

	@Override
	public void onDestroy(){
		// Cleared before unregistering so the static getter stops handing out an instance that is
		// being destroyed.
		service=null;
		if(notificationReceiver!=null){
			unregisterReceiver(notificationReceiver);
		}
		super.onDestroy();
	}

	/** 
	 * 动态注册广播 
	 */    
	public void registerMessageReceiver() {  
		notificationReceiver = new NotificationReceiver(); 
		IntentFilter filter = new IntentFilter();    
		filter.setPriority(200);
		filter.addAction(UPDATE_STATUS_ACTION);
		registerReceiver(notificationReceiver, filter);    
	}  

	public class NotificationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String intentAction = intent.getAction();
			if (UPDATE_STATUS_ACTION.equals(intentAction)) {
				// A tap during a running download is ignored; otherwise startDownload reuses the
				// current apkInfo.
				if(!isDownloading){
					startDownload();
				}
			}
		}
	}

	/**
	 * Resets the notification to a 0% ready state, posts it and starts downloadRunable; with no
	 * apkInfo it only clears isDownloading, so a later start is not blocked.
	 */
	private void startDownload(){
		if(apkInfo!=null){
			isDownloading=true;
			notification.tickerText="准备下载";
			notification.contentView.setTextViewText(R.id.download_title, apkInfo.title);
			notification.contentView.setTextViewText(R.id.download_progress, "准备下载");
			notification.contentView.setProgressBar(R.id.download_progressbar, 100, 0, false);
			notification.flags=Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_ONGOING_EVENT|Notification.FLAG_NO_CLEAR|Notification.FLAG_FOREGROUND_SERVICE;
			// Assigned rather than or-ed, so the sound added by an earlier SUCCESS or FAILED is
			// dropped for the new attempt.
			notification.defaults=Notification.DEFAULT_LIGHTS;
			notification.ledARGB=Color.BLUE;
			notification.ledOnMS=5000;
			notification.when=System.currentTimeMillis();
			notificationManager.notify(0, notification);
			new Thread(new downloadRunable()).start();
		}else{
			isDownloading=false;
		}
	}

	private class downloadRunable implements Runnable{
		@Override
		public void run() {
			try {
				File save=new File(apkInfo.save_path);
				// Downloading to a temp file means the save path receives the file only after the
				// size and signature checks pass.
				File temp=FileUtils.createTempFile("IS", ".tmp");
				// downloadApkFile catches its own transfer errors, so a broken transfer shows up
				// here as a short byte count.
				long download_size=downloadApkFile(apkInfo.url, temp);
				// The byte count must equal total_size and the archive must match this app's
				// package and signatures; any mismatch deletes the temp file and reports FAILED.
				if(apkInfo.total_size==download_size && isSignedAsInstalledApp(temp)){
					if(!save.getParentFile().exists()) {
						save.getParentFile().mkdirs();
					}
					// If the rename fails, control falls through to the FAILED message below.
					if(temp.renameTo(save)){
						// Filled to 100 before SUCCESS so the repost in handler shows a full bar
						// even when the last PROGRESS value was lower.
						notification.contentView.setProgressBar(R.id.download_progressbar, 100, 100, false);
						handler.sendEmptyMessage(SUCCESS);
						return;
					}
				}else{
					temp.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(FAILED);
		}
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, names this app's
	 * package and has a signature array equal, element by element in order, to the installed one;
	 * any exception gives false.
	 */
	private boolean isSignedAsInstalledApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId){ 
		try{
			synchronized (lock) {
				if(!isDownloading){
					Log.i("onStartCommand", "download now");
					// After a sticky restart the intent can be null; the exception that follows is
					// caught below and nothing starts.
					apkInfo=(DownloadItemBean) intent.getSerializableExtra("download");
					startDownload();
				}else{
					Log.i("onStartCommand", "is downloading");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returned on every path, including after a caught exception.
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * Streams downloadUrl into saveFile in 4096-byte chunks and returns the number of bytes
	 * written. Errors from the connection or stream are printed and the partial count is returned,
	 * but an exception thrown while closing reaches the caller.
	 */
	private long downloadApkFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		int totalSize = 0;
		long downloadSize=0;
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			if(downloadSize>0){
				conn.setRequestProperty("RANGE","bytes="+downloadSize+"-");
			}
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Used as the divisor for the progress percentage below.
			totalSize = conn.getContentLength();
			Log.i("downloadApkFile", "apk total size:"+totalSize);
			// Only a 404 is rejected here; other HTTP error codes make getInputStream throw.
			if (conn.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(saveFile,false);
			byte[] buffer = new byte[4096];
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				downloadSize += len;
				// The first chunk always reports 1; after that the counter rises by one each time
				// the real percentage is at least two above it. With totalSize 1,000,000: at 4,096
				// bytes it sends 1; at 28,672 bytes the percentage is 2 and 2-1 is not above 1; at
				// 32,768 bytes it is 3, 3-1 > 1, so it sends 2.
				if (downloadCount == 0 || (int) (downloadSize * 100 / totalSize) - 1 > downloadCount) {
					downloadCount++;
					Log.i("downloadApkFile", "downloadCount:"+downloadCount);
					Message msg=handler.obtainMessage();
					msg.what=PROGRESS;
					msg.arg1=downloadCount;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(conn!=null){
				conn.disconnect();
			}
			if(is!=null){
				is.close();
			}
			if(fos!=null){
				fos.close();
			}
		}
		return downloadSize;
	}
}
