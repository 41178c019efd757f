package me.lorlato.sdk.notify;

import android.graphics.drawable.Drawable;

/**
 * The tag of one icon request: passes the loaded icon, or null, on to the caller's callback.
 */
final class IconResultListener extends IconFetcher.IconCallback
{
    final IconFetcher               fetcher;
    final IconFetcher.IconCallback  callback;
    
    IconResultListener(IconFetcher fetcher, IconFetcher.IconCallback callback)
    {
        this.fetcher = fetcher;
        this.callback = callback;
    }
    
    @Override
    public final void onLoaded(Drawable drawable)
    {
        callback.onLoaded(drawable);
    }
}
