/*
 * Runs one HTTP request per task on a shared thread pool and reports the outcome on the thread
 * that owns the static handler. execute hands the TaskFuture to the executor, and its
 * WorkerCallable calls runRequest. runRequest builds the request through the overridable
 * createRequest and stores either the response or an error. When the future completes, TaskFuture
 * posts the task to ResultHandler, which marks it FINISHED and calls onFailure if an error was
 * stored, otherwise onSuccess. A task can be executed only once, so params, listener and tag are
 * set before execute.
 */
package me.lorlato.sdk.http;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpTask
{
    final String                        url;
    final HttpClient                    client;
    final Map<String, String>           params;
    final Callable<HttpTask>            worker;
    final FutureTask<HttpTask>          task;
    /**
     * Volatile because it may be written and read on different threads: the caller's in execute
     * and the handler's when the result arrives.
     */
    volatile State                      status      = State.PENDING;
    private ResultListener              listener;
    private HttpRequestBase             request;
    private HttpResponse                response;
    private Object                      tag;
    private Throwable                   error;
    
    /**
     * Capacity 10: while the 4 core threads are busy, up to 10 tasks wait here; only when it is
     * full does the pool grow toward 128 threads, and past that execute is rejected with
     * RejectedExecutionException.
     */
    static final BlockingQueue<Runnable>    workQueue       = new LinkedBlockingQueue<Runnable>(10);
    static final ThreadFactory              threadFactory   = new DefaultThreadFactory();
    /**
     * Threads beyond the four core ones end after one second idle.
     */
    static final ThreadPoolExecutor         executor        = new ThreadPoolExecutor(4, 128,
                                                                                     1L, TimeUnit.SECONDS,
                                                                                     workQueue,
                                                                                     threadFactory);
    /**
     * Created without a Looper, so it binds to the thread that initialises this class, and every
     * listener callback runs on that thread.
     */
    static final Handler                    handler         = new ResultHandler();
    
    public HttpTask(HttpClient client, String url)
    {
        this.client = client;
        // Spaces become '+', so "a b" is sent as "a+b"; no other character of the url is escaped.
        this.url = url.replace(' ', '+');
        
        params = new HashMap<String, String>();
        worker = new WorkerCallable(this);
        task = new TaskFuture(this, worker);
    }
    
    public final HttpTask addParam(String key, String value)
    {
        params.put(key, value);
        return this;
    }
    
    public final HttpTask execute()
    {
        if(status != State.PENDING)
        {
            switch(status)
            {
                case RUNNING:
                {
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                }
                case FINISHED:
                {
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                }
            }
        }
        
        // Set before queueing, so a second execute throws even while the task still waits in
        // workQueue.
        status = State.RUNNING;
        
        executor.execute(task);
        
        return this;
    }
    
    final HttpTask runRequest()
    {
        try
        {
            // A url that is not a valid URI fails here and lands in error like a bad request.
            request = createRequest();
            // On success error stays null; a non-2xx status is still a response, so the listener
            // gets onSuccess for it.
            response = client.execute(request);
        }
        catch(IllegalArgumentException | IllegalStateException ise)
        {
            error = new Throwable("Unable to execute request (bad url?)", ise);
        }
        catch(IOException ioe)
        {
            // NoHttpResponseException and InterruptedIOException, which covers socket and connect
            // timeouts, are wrapped with a readable message; other I/O errors are stored as they
            // are.
            if(ioe instanceof NoHttpResponseException)
            {
                error = new Throwable("The request was dropped", ioe);
            }
            else if(ioe instanceof InterruptedIOException)
            {
                error = new Throwable("The request timed out", ioe);
            }
            else
            {
                error = ioe;
            }
        }
        
        return this;
    }
    
    protected HttpRequestBase createRequest()
    {
        final StringBuilder query = new StringBuilder(url);
        
        try
        {
            for(Map.Entry<String, String> param : params.entrySet())
            {
                query.append(query.length() == url.length() && url.indexOf('?') < 0 ? '?' : '&')
                     .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                     .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // UTF-8 is always supported.
            throw new RuntimeException(e);
        }
        
        return new HttpGet(query.toString());
    }
    
    public final HttpTask setListener(ResultListener listener)
    {
        this.listener = listener;
        
        return this;
    }
    
    public final HttpTask setTag(Object object)
    {
        tag = object;
        
        return this;
    }
    
    public final String getUrl()
    {
        return url;
    }
    
    /**
     * Returns -1 when there is no response, as after a failed request or before the task has run.
     */
    public final int getStatusCode()
    {
        int status = -1;
        
        try
        {
            status = response.getStatusLine().getStatusCode();
        }
        catch(NullPointerException npe)
        {
        }
        
        return status;
    }
    
    /**
     * Returns null if there is no response, no entity, or the stream cannot be opened.
     */
    public final InputStream getContent()
    {
        InputStream stream = null;
        
        try
        {
            stream = response.getEntity().getContent();
        }
        catch(Exception e)
        {
        }
        
        return stream;
    }
    
    public final Object getTag()
    {
        return tag;
    }
    
    public final Throwable getError()
    {
        return error;
    }
    
    
    public static interface ResultListener
    {
        public void onSuccess(HttpTask task);
        public void onFailure(HttpTask task);
    }
    
    public static enum State
    {
        PENDING, RUNNING, FINISHED
    }
    
    /**
     * Runs on the handler's thread; message 1 carries a completed task, message 3 a cancellation,
     * and only message 1 marks the task FINISHED.
     */
    private static final class ResultHandler extends Handler
    {
        @Override
        public final void handleMessage(Message msg)
        {
            final HttpTask task = (HttpTask)msg.obj;
            
            switch(msg.what)
            {
                // result posted
                case 1:
                {
                    task.status = State.FINISHED;
                    if(task.listener != null)
                    {
                        // The choice rests only on error; the HTTP status code is not checked.
                        if(task.error != null)
                        {
                            task.listener.onFailure(task);
                        }
                        else
                        {
                            task.listener.onSuccess(task);
                        }
                    }
                    break;
                }
                // task cancelled
                case 3:
                {
                    if(task.listener != null)
                    {
                        task.listener.onFailure(task);
                    }
                    break;
                }
            }
        }
    }
}
