package me.lorlato.sdk.notify;

import me.lorlato.api.KPResource;

/**
 * A view waiting in the queue. Its resource arrives with push, after the queue gave it an id.
 */
public final class PendingView
{
    /**
     * Milliseconds the notification stays before it hides itself.
     */
    private final long          duration;
    private int                 id;
    private KPResource          resource;
    /**
     * Milliseconds the toast's content page took to load.
     */
    private long                loadTime;
    
    
    public PendingView(long duration)
    {
        this.duration = duration;
    }
    
    public final void setId(int id)
    {
        this.id = id;
    }
    
    public final void setResource(KPResource resource)
    {
        this.resource = resource;
    }
    
    public final KPResource getResource()
    {
        return resource;
    }
    
    public final long getDuration()
    {
        return duration;
    }
    
    /**
     * The content page of the resource.
     */
    public final String getUrl()
    {
        return resource.url;
    }
    
    public final void setLoadTime(long loadTime)
    {
        this.loadTime = loadTime;
    }
}
