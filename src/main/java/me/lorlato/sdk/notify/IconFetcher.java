/*
 * Downloads an image over HTTP and hands it to a caller as a Drawable. fetchIcon starts an
 * HttpTask on a shared client, with this object as the listener and a per-request object as the
 * tag. onSuccess and onFailure run on HttpTask's handler thread, cast the tag back to an
 * IconCallback and deliver a decoded Drawable or null. A null or empty url is answered at once
 * with null and no request is made.
 */
package me.lorlato.sdk.notify;

import android.graphics.drawable.Drawable;

import java.io.InputStream;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import me.lorlato.sdk.http.HttpTask;

public final class IconFetcher implements HttpTask.ResultListener
{
    final DefaultHttpClient     client;
    
    /**
     * One client serves all fetches; the thread-safe connection manager lets several pool threads
     * use it at once. Connect and read each time out after 10 seconds, which runRequest stores as
     * an error, so onFailure is called.
     */
    public IconFetcher()
    {
        final BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);
        
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        
        /*
        * Dispatch manager to handle the connections of clients
        * and will make sure that they do not exceed the limitations
        * placed upon it.
        */
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final ThreadSafeClientConnManager connections = new ThreadSafeClientConnManager(params, schemeRegistry);
        this.client = new DefaultHttpClient(connections, params);
    }
    
    public final void fetchIcon(String url, IconCallback callback)
    {
        // For a null or empty url the callback runs synchronously on the caller's thread, before
        // fetchIcon returns.
        if(url == null || url.length() <= 0)
        {
            callback.onLoaded(null);
            return;
        }
        
        final IconResultListener result = new IconResultListener(this, callback);
        
        final HttpTask task = new HttpTask(client, url);
        task.setListener(this);
        task.setTag(result);
        
        task.execute();
    }
    
    @Override
    public final void onSuccess(HttpTask task)
    {
        final IconCallback callback = (IconCallback)task.getTag();
        if(callback != null)
        {
            final InputStream inputStream = task.getContent();
            // createFromStream returns null when the stream is null or its bytes are not an image,
            // so this can deliver null too; a non-2xx error page also lands here.
            callback.onLoaded(Drawable.createFromStream(inputStream, "notification_icon"));
        }
    }
    
    @Override
    public final void onFailure(HttpTask task)
    {
        final IconCallback callback = (IconCallback)task.getTag(); 
        if(callback != null)
        {
            callback.onLoaded(null);
        }
    }
    
    
    /**
     * Receives the icon, or null for an empty url, a failed request or undecodable data.
     */
    public static abstract class IconCallback
    {
        public abstract void onLoaded(Drawable drawable);
    }
}
