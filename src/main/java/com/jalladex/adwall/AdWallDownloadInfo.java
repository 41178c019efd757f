/*
 * A serializable record of one ad-wall download: its URL, expected MD5, package and version.
 */
package com.jalladex.adwall;

import java.io.Serializable;

public class AdWallDownloadInfo implements Serializable{
	public int    id;
	public String url;
	public String md5;
	public String name;
	public String packagename;
	public int    versioncode;
	public int    coin;
	public int    state;
}
