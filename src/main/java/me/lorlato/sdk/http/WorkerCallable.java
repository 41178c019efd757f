/*
 * Runs the owning task's request on a pool thread at background priority and returns that same
 * task, which TaskFuture gets back from get.
 */
package me.lorlato.sdk.http;

import android.os.Process;

import java.util.concurrent.Callable;

final class WorkerCallable implements Callable
{
    private HttpTask owner;
    
    WorkerCallable(HttpTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final Object call()
    {
        // Pool threads are reused, so this priority stays on the thread for later tasks too.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        
        return owner.runRequest();
    }
    
}
