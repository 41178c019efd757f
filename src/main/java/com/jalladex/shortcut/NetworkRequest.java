/*
 * Runs one HTTP GET or POST off the calling thread and hands the response body to a callback as a
 * string. send queues a RequestRunnable on a pool of two threads shared by every instance, so at
 * most two requests run at once. The Bundle becomes a URL-encoded query string for GET or a UTF-8
 * form body for POST. The callback receives ERROR_GENERIC unless the server answers 200.
 */
package com.jalladex.shortcut;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class NetworkRequest {

	/**
	 * Only these two values build a request; any other requestType leaves the request null, so
	 * execute fails and the callback gets ERROR_GENERIC.
	 */
	public static final int METHOD_GET	   = 6;
	public static final int METHOD_POST    = 8;

	public static String ERROR_NETWORK_UNAVAILABLE = "networkunavailable";
	public static String ERROR_GENERIC			 = "error";
	
	static final ExecutorService executor = Executors.newFixedThreadPool(2);
	
	int    requestType;
	String url;
	Bundle params;

	public NetworkRequest(Bundle params, String url, int requestType) {
		this.params		 = params;
		this.url 		 = url;
		this.requestType = requestType;
	}
	
	public void send(ResultCallback callback){
		executor.submit(new RequestRunnable(callback));
	}

    /**
     * Returns an empty string for a null Bundle. Otherwise it returns "?" followed by
     * UTF-8-encoded key=value pairs joined by '&', skipping null values. For example, a="1" and
     * b="x y" give "?a=1&b=x+y", in the order of the Bundle's key set.
     */
    private String buildQueryString(Bundle params) throws UnsupportedEncodingException{
        if(params != null){
        	StringBuilder sb = new StringBuilder();
            Set<String> keys = params.keySet();
            Iterator<String> keyIt = keys.iterator();
            
            while(keyIt.hasNext()){
            	String key = keyIt.next();
            	Object value = params.get(key);
            	
            	if(value != null) {
            		sb.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.toString(), "UTF-8"));
                    
                    if(keyIt.hasNext()) {
                    	sb.append("&");
                    }
            	}
            }

            return "?" + sb.toString();
        }else{
            return "";
        }
    }
    
    /**
     * Builds the POST form fields from the Bundle's non-null values using toString; a null Bundle
     * gives null instead of an empty list.
     */
    private ArrayList<NameValuePair> toNameValueList(Bundle params){
    	if(params == null) return null;
    	
    	Set<String> keys = params.keySet();
        Iterator<String> keyIt = keys.iterator();
        
        ArrayList<NameValuePair> pairList = new ArrayList<NameValuePair>();
        
        while(keyIt.hasNext()){
        	String key = keyIt.next();
        	Object value = params.get(key);
        	
        	if(value != null) {
        		pairList.add(new BasicNameValuePair(key, value.toString()));
        	}
        }
        return pairList;
    }
    
    class RequestRunnable implements Runnable {
		private ResultCallback callback;
		private HttpClient client;
		
		private RequestRunnable(ResultCallback callback){
			this.callback = callback;
		}
		
		@Override
		public void run() {
			HttpUriRequest request = null;
        	// Stays ERROR_GENERIC for any exception or any non-200 status; only a 200 replaces it
        	// with the body decoded as UTF-8.
        	String result = ERROR_GENERIC;
        	
			try {				
				if(requestType == METHOD_GET){
					request = new HttpGet(url + buildQueryString(params));
				}else if(requestType == METHOD_POST){
					request = new HttpPost(url);
					
					((HttpPost)request).setEntity(new UrlEncodedFormEntity(toNameValueList(params),"UTF-8"));
				}
				
				client = new DefaultHttpClient();
				HttpResponse resp = client.execute(request);
				
				int rCode = resp.getStatusLine().getStatusCode();

	            if (rCode == 200) {
	            	result = new String(EntityUtils.toByteArray(resp.getEntity()), "UTF-8");
	            }
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(client != null){
					client.getConnectionManager().shutdown();
				}
				
				if(callback != null){
					callback.onResult(result);
				}
			}
		}
		
	}
}
