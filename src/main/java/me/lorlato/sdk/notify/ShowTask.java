package me.lorlato.sdk.notify;

/**
 * Runs when the toast is dismissed: drops the view at the head of the queue and shows the next one.
 */
final class ShowTask implements Runnable
{
    private final ViewQueue     owner;
    
    ShowTask(ViewQueue owner)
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
