package com.beltevan.meipobang.entity;

import java.io.Serializable;

/**
 * The class is Serializable with a fixed serialVersionUID, so renaming or retyping fields breaks
 * reading of previously serialized items.
 */
public class DownloadItemBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String url;         //资源下载地址
	public String save_path;   //文件的保存路径
	public String title;   //下载文件标题
	public String version;   //当前需版本描述
	public long   total_size;   //文件总大小
	public long   current_download; //已下载大小
	/**
	 * A failed download (4) also stops, so only 2 means a transfer is running.
	 */
	public int state;  //当前下载状态  1  表示等待下载
              //2  表示下载中
              //3  表示停止下载
              //4  表示下载失败  下载失败会自动停止下载
              //5  表示下载完成
	}
