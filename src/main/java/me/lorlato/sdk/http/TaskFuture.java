/*
 * Bridges a finished FutureTask to HttpTask's handler. done runs once the callable has completed
 * or the future was cancelled, and posts a message that the handler, on its own thread, turns into
 * listener callbacks.
 */
package me.lorlato.sdk.http;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask<HttpTask>
{
    private HttpTask owner;
    
    TaskFuture(HttpTask owner, Callable callable)
    {
        super(callable);
        
        this.owner = owner;
    }
    
    @Override
    protected final void done()
    {
        HttpTask result = null;
        
        try
        {
            // get does not block here, because done is only called once the future is complete.
            result = get();
        }
        catch(InterruptedException e)
        {
            Log.w("me.example.http", e);
        }
        catch(ExecutionException e)
        {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        }
        catch(CancellationException e)
        {
            // 3: task cancelled
            HttpTask.handler.obtainMessage(3, null).sendToTarget();
            return;
        }
        catch(Throwable t)
        {
            throw new RuntimeException("An error occured while executing doInBackground()", t);
        }
        
        // 1: result posted
        HttpTask.handler.obtainMessage(1, result).sendToTarget();
    }
}
