/*
 * Downloads an ad-wall file on a background thread, checking its MD5 as it writes. While a
 * download runs, the downloader is registered in DownloadRegistry under its URL. When the thread
 * ends, the callback hears either downloadFinish or downloadError, never both.
 */
package com.jalladex.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import com.jalladex.adwall.AdWallDownloadInfo;

import lib.download.file.ApkPathResolver;

public class AdDownloader{
	Context				context;
	AdWallDownloadInfo	info;
	boolean				flag;
	DownloadCallback	callback;
	
	public interface DownloadCallback{
		void downloadFinish();
		void downloadError();
	}
	
	AdDownloader(Context context,AdWallDownloadInfo info,boolean flag,DownloadCallback callback){
		this.context  = context;
		this.info     = info;
		this.flag     = flag;
		this.callback = callback;
	}
	
	public static AdDownloader getInstance(Context context,AdWallDownloadInfo info,boolean flag,DownloadCallback callback){
		return new AdDownloader(context, info, flag, callback);
	}
	
	/**
	 * Registers before the thread starts, so the download can be looked up by URL at once.
	 */
	public void startDownload(){
		DownloadRegistry.register(info.url, this);
		new Thread(new Runnable(){
			public void run(){
				File file = null;
				boolean ok = false;
				try{
					HttpURLConnection conn = (HttpURLConnection)new URL(info.url).openConnection();
					try{
						// Any other status leaves file null and ok false, so nothing is deleted
						// and the error callback fires.
						if(conn.getResponseCode()==200){
							file = new File(ApkPathResolver.getDefaultPath(info.url));
							file.getParentFile().mkdirs();
							
							MessageDigest md = MessageDigest.getInstance("MD5");
							InputStream in = conn.getInputStream();
							OutputStream out = new FileOutputStream(file);
							try{
								byte[] buf = new byte[8192];
								int n;
								while((n = in.read(buf))!=-1){
									md.update(buf, 0, n);
									out.write(buf, 0, n);
								}
							}finally{
								out.close();
								in.close();
							}
							// %032x pads the digest to 32 hex digits, so a hash with leading zero
							// bytes still matches. A null info.md5 compares false.
							ok = String.format("%032x", new BigInteger(1, md.digest())).equalsIgnoreCase(info.md5);
						}
					}finally{
						conn.disconnect();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// A hash mismatch, or an exception after the file was created, removes the partial
				// file.
				if(!ok&&file!=null){
					file.delete();
				}
				// Unregisters before the callback, so the callback already sees no running
				// download for this URL.
				DownloadRegistry.unregister(info.url);
				
				// Both callbacks run on the worker thread, not the main thread.
				if(ok){
					callback.downloadFinish();
				}else{
					callback.downloadError();
				}
			}
		}).start();
	}
}
