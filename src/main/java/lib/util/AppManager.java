/*
 * Starts the system activities that install an APK file, launch an installed app, or ask to
 * uninstall a package. Each sets FLAG_ACTIVITY_NEW_TASK, so the context need not be an Activity.
 */
package lib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppManager{
	public static void installApk(Context context,String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI is typed as an APK, so the system package installer handles the intent.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void runApplication(Context context,String packageName){
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// No launch intent means the package is absent or has no launcher activity; then nothing
		// happens.
		if(intent!=null){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public static void unInstallApk(Context context,String packageName){
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:"+packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
