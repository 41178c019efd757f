/*
 * Maps each URL to the AdDownloader currently fetching it. The map is synchronized because worker
 * threads remove entries. getAdDownloader returns null when none is running.
 */
package com.jalladex.download;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownloadRegistry{
	static final Map<String,AdDownloader> downloads = Collections.synchronizedMap(new HashMap<String,AdDownloader>());
	
	public static AdDownloader getAdDownloader(String url){
		return downloads.get(url);
	}
	
	static void register(String url,AdDownloader downloader){
		downloads.put(url, downloader);
	}
	
	static void unregister(String url){
		downloads.remove(url);
	}
}
