/*
 * Gives a download's file path: external storage's "download" folder plus the URL's last path
 * segment.
 */
package lib.download.file;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class ApkPathResolver{
	public static String getDefaultPath(String url){
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		return new File(dir, Uri.parse(url).getLastPathSegment()).getPath();
	}
}
