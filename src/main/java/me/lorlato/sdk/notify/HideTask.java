package me.lorlato.sdk.notify;

/**
 * Runs when a notification is closed without expanding: drops the view at the head of the queue
 * and shows the next one.
 */
final class HideTask implements Runnable
{
    private final ViewQueue     owner;
    
    HideTask(ViewQueue owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        owner.views.remove(owner.queue.poll());
        owner.showNext();
    }
}
