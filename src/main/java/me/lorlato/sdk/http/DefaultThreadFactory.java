/*
 * Names each pool thread "AsyncTask #n", numbering from 1 in creation order; the atomic counter
 * keeps numbers unique when several threads are created at once.
 */
package me.lorlato.sdk.http;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class DefaultThreadFactory implements ThreadFactory
{
    final AtomicInteger counter = new AtomicInteger(1);
    
    @Override
    public final Thread newThread(Runnable r)
    {
        return new Thread(r, "AsyncTask #" + counter.getAndIncrement());
    }
}
