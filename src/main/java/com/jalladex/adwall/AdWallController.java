/*
 * Bridges an ad-wall page in a WebView to the device. Its public methods start, install, open and
 * uninstall advertised apps, and push package states and the coin balance back into the page
 * through the page's change and coin JavaScript functions. Each public method except
 * unregisterReceiver posts its work to a Handler bound to the thread that built the controller.
 * Toasts and the ad-removal dialog go through a second such Handler, keyed by message codes. A
 * broadcast receiver is registered in the constructor, and unregisterReceiver must be called once
 * to release it. The context must be an Activity, since finish and the dialog cast it.
 */
package com.jalladex.adwall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.jalladex.download.AdDownloader;
import com.jalladex.download.DownloadRegistry;
import com.jalladex.ad.AdRemover;
import com.jalladex.listener.StateListener;
import com.jalladex.rec.StateChangeReceiver;
import com.jalladex.ser.BWS;

import lib.download.file.ApkPathResolver;
import lib.pkg.PackageUtil;
import lib.util.AlertHelper;
import lib.util.AppManager;
import lib.util.PreferenceStore;
import lib.util.ToastUtil;

public class AdWallController {
	Context			context;
	
	WebView 		webView;
	
	PreferenceStore	prefs;
	
	/**
	 * Picks the balance key: "fromFloating" reads "coins", and any other value reads "buycoins".
	 */
	String       	source;
	
	/**
	 * Coin price of ad removal, read once from the "maxcoins" preference in the constructor; it is
	 * 0 when that preference is unset.
	 */
	int maxCoins;
	/**
	 * Created on the constructing thread, so every posted runnable runs on that thread's looper;
	 * the constructor must therefore run on a thread that has a Looper.
	 */
	Handler handler = new Handler();
	
	StateChangeReceiver stateReceiver;
	
	/**
	 * Message what codes for callbackHandler; each one selects one branch of the switch below.
	 */
	private static final int ACTION_DOWNLOAD_ERROR 	= 0x00000001;
	private static final int ACTION_DOWNLOAD_DONE 	= 0x00000002;
	private static final int ACTION_QUEUED 			= 0x00000003;
	private static final int ACTION_SHOW_REMOVE_DIALOG = 0x00000004;
	
	final Handler callbackHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case ACTION_DOWNLOAD_ERROR:
	        		ToastUtil.show(context, "下载中断");
	                break;
	            case ACTION_DOWNLOAD_DONE:
	            	ToastUtil.show(context, "下载完成");
	                break;
	            case ACTION_QUEUED:
	            	ToastUtil.show(context, "已在下载队列");
	            	break;
	            case ACTION_SHOW_REMOVE_DIALOG:
	            	// Always reads the "coins" key, whatever the source is, and captures it when
	            	// the dialog opens, so the check in onClick uses this value even if the
	            	// balance changes while the dialog is showing.
	            	final int coins = prefs.readInt("coins",0);
	            	
	            	AlertHelper dialog = new AlertHelper(context);
	            	dialog.showYesNoDialog("现仅需"+maxCoins+"积分即可永久去除侧边栏广告！\n"
	            			+"免费体验精品安全应用即可获得积分！\n"
	            			+"您的当前积分："+coins,new DialogInterface.OnClickListener(){
	            		public void onClick(DialogInterface dialog, int which) {
	            			// Example: with maxCoins 300 and coins 250 only the shortage toast
	            			// appears; with 300 or more the ads are removed, the Activity finishes
	            			// and the BWS service is stopped.
	            			if(coins<maxCoins){
	            				ToastUtil.show(context, "您的积分不足");
	            			}else{
	            				AdRemover.removeAd(context);
	            				
	            				((Activity)context).finish();
	            				context.stopService(new Intent(context,BWS.class));
	            			}
	            		}
	            	});
	            	break;
			}
			// Returning false lets Handler also call its own handleMessage, which is empty in the
			// base class.
			return false;
		}
	});
	
	public AdWallController(Context context,WebView webView,String source){
		prefs = new PreferenceStore(context, "ad");
		this.context = context;
		this.webView = webView;
		this.source = source;
		
		// Acts only on state 4: the page marks the broadcast package as state 2 and the balance is
		// pushed again. Every other state is ignored. The WebView is called directly here, not
		// through handler.
		stateReceiver = new StateChangeReceiver(new StateListener(){
			public void repaint(Intent intent){
				AdWallDownloadInfo info  = (AdWallDownloadInfo)intent.getSerializableExtra("adwallstateinfo");
				
				if(info.state==4){
					webView.loadUrl("javascript:change('','"+jsString(info.packagename)+"',2)");
				
					int coins = prefs.readInt("fromFloating".equals(source)?"coins":"buycoins",0);
					webView.loadUrl("javascript:coin('"+coins+"')");
				}
			}
		});
		// The action is the app's package name with "action_ad_state_changed" appended; this
		// registration must be paired with one unregisterReceiver call.
		context.registerReceiver(stateReceiver, new IntentFilter(context.getPackageName()+"action_ad_state_changed"));
		
		
		maxCoins = prefs.readInt("maxcoins", 0);
	}
	
	/**
	 * Matches comma-separated package names with version codes by index against the installed
	 * packages. An installed versionCode equal to the listed one marks the package 2, an older
	 * installed one marks it 3, and newer or missing installs and empty entries send nothing.
	 * Example: installed 5 with listed "5" gives 2, and with listed "7" gives 3. A non-numeric
	 * code only skips its own entry, and the balance is pushed after the loop.
	 */
	public void send(final String packNames,final String versionCodes){
		handler.post(new Runnable(){
			public void run(){
				String[] packs 	 = packNames.split(",");
				String[] versions = versionCodes.split(",");
				
				for(int i =0 ;i<packs.length;i++){
					if("".equals(packs[i])||"".equals(versions[i])){
						continue;
					}
					
					PackageInfo info = PackageUtil.getPackageInfo(context,packs[i]);
					if(info==null){
						continue;
					}
					
					try{
						if(info.versionCode==Integer.parseInt(versions[i])){
							webView.loadUrl("javascript:change('','"+jsString(packs[i])+"',2)");
						}else if(info.versionCode<Integer.parseInt(versions[i])){
							webView.loadUrl("javascript:change('','"+jsString(packs[i])+"',3)");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				int coins = prefs.readInt("fromFloating".equals(source)?"coins":"buycoins",0);
				webView.loadUrl("javascript:coin('"+coins+"')");
			}
		});
	}
	
	/**
	 * Starts at most one download per URL: if DownloadRegistry already has a downloader for
	 * fileUrl, only the queued toast is shown. adId, versionCode and coin must be decimal
	 * integers, because parseInt runs before the download starts, and a bad value throws inside
	 * the posted runnable.
	 */
	public void downloadApk(final String fileUrl,final String packName,final String fileMd5,final String title,final String versionCode,final String adId,final String coin){
		handler.post(new Runnable(){
			public void run(){
				AdDownloader downloader = DownloadRegistry.getAdDownloader(fileUrl);
				
				if(downloader==null){
					AdWallDownloadInfo info = new AdWallDownloadInfo();
					
					info.id 		  = Integer.parseInt(adId);
					info.url          = fileUrl;
					info.md5          = fileMd5;
					info.name         = title;
					info.packagename  = packName;
					info.versioncode  = Integer.parseInt(versionCode);
					
					info.coin = Integer.parseInt(coin);
					
					AdDownloader.getInstance(context,info,true,new AdDownloader.DownloadCallback(){
						public void downloadFinish() {
							// The done toast is sent first, then state 1 for this URL and package
							// is pushed to the page through change, which posts again to handler.
							Message.obtain(callbackHandler,ACTION_DOWNLOAD_DONE,fileUrl).sendToTarget();
							
							change(fileUrl,packName,1);
		                }

		                public void downloadError() {
		                	Message.obtain(callbackHandler,ACTION_DOWNLOAD_ERROR,fileUrl).sendToTarget();
		                }
					}).startDownload();
				}else{
					Message.obtain(callbackHandler,ACTION_QUEUED,fileUrl).sendToTarget();
				}
			}
		});
	}
	
	/**
	 * Installs from the file path that ApkPathResolver derives from the URL; packName is not used
	 * here.
	 */
	public void installApk(final String fileUrl,final String packName){
		handler.post(new Runnable(){
			public void run(){
				AppManager.installApk(context,ApkPathResolver.getDefaultPath(fileUrl));
			}
		});
	}
	
	public void openApk(final String fileUrl,final String packName){
		handler.post(new Runnable(){
			public void run(){
				AppManager.runApplication(context,packName);
			}
		});
	}
	
	public void uninstallApk(final String fileUrl,final String packName){
		handler.post(new Runnable(){
			public void run(){
				AppManager.unInstallApk(context,packName);
			}
		});
	}
	
	/**
	 * Both strings pass through jsString so they cannot close the single-quoted JavaScript
	 * literals; state is an int and is written unchanged.
	 */
	public void change(final String fileUrl,final String packName,final int state){
		handler.post(new Runnable(){
			public void run(){
				webView.loadUrl("javascript:change('"+jsString(fileUrl)+"','"+jsString(packName)+"',"+state+")");
			}
		});
	}
	
	/**
	 * Keeps ASCII letters, digits, dot, underscore and hyphen, and writes every other char as a
	 * backslash-u escape with four hex digits. For example, a quote becomes 0027 after the
	 * backslash-u. A null value becomes the text "null" through String.valueOf.
	 */
	private static String jsString(String value){
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-'){
				sb.append(c);
			}else{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	public void finish(){
		handler.post(new Runnable(){
			public void run(){
				((Activity)context).finish();
			}
		});
	}
	
	/**
	 * Opens the ad-removal dialog through callbackHandler; the balance it shows is read when that
	 * message is handled, not when remove is called.
	 */
	public void remove(){
		handler.post(new Runnable(){
			public void run(){
				Message.obtain(callbackHandler,ACTION_SHOW_REMOVE_DIALOG).sendToTarget();
			}
		});
	}
	
	public void showCoin(){
		handler.post(new Runnable(){
			public void run(){
				int coins = prefs.readInt("fromFloating".equals(source)?"coins":"buycoins",0);
				webView.loadUrl("javascript:coin('"+coins+"')");
			}
		});
	}
	
	/**
	 * Must run once for the registration made in the constructor; Android throws
	 * IllegalArgumentException when the receiver is no longer registered, for example on a second
	 * call.
	 */
	public void unregisterReceiver(){
		context.unregisterReceiver(stateReceiver);
	}
}
