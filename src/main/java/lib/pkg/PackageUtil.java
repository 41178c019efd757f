/*
 * Looks up an installed package's PackageInfo with no extra flags, returning null instead of
 * throwing when the package is absent.
 */
package lib.pkg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

public class PackageUtil{
	public static PackageInfo getPackageInfo(Context context,String packageName){
		try{
			return context.getPackageManager().getPackageInfo(packageName, 0);
		}catch(NameNotFoundException e){
			return null;
		}
	}
}
