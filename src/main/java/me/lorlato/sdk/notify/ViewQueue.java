/*
 * Sequences pending notification views so only one is on screen at a time. Callers register a view
 * with enqueue to get its id, then push a resource carrying that id. push queues the id, and
 * showNext displays the head through either the NotificationView or the ToastView, setting paused
 * while it is shown. Callbacks from both views are forwarded to ViewEvents, and dismissals clear
 * paused and run hideTask or showTask.
 */
package me.lorlato.sdk.notify;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;

import me.lorlato.api.KPManager;
import me.lorlato.api.KPResource;
import me.lorlato.sdk.notification.NotificationView;
import me.lorlato.sdk.notification.ToastView;

public final class ViewQueue implements NotificationView.NotificationListener, ToastView.ToastListener
{
    private NotificationView    notificationView;
    private ToastView           toastView;
    
    /**
     * True while a view is on screen; showNext does nothing until a dismissal callback clears it.
     */
    boolean                     paused      = false;
    ViewEvents                  listener;
    int                         nextId      = 0;
    /**
     * Ids from enqueue mapped to their views; queue holds the ids pushed for display, head first.
     */
    HashMap<Integer, PendingView>   views   = new HashMap<Integer, PendingView>();
    LinkedList<Integer>         queue       = new LinkedList<Integer>();
    
    final Runnable              hideTask    = new HideTask(this);
    final Runnable              showTask    = new ShowTask(this);
    
    
    public ViewQueue(Activity activity, Handler handler, ViewEvents listener)
    {
        this.listener = listener;
        bindActivity(activity, handler);
    }
    
    /**
     * Replaces both views without removing the old ones, unlike bindContext, which removes the old
     * notification view first.
     */
    public final void bindActivity(Activity activity, Handler handler)
    {
        notificationView = new NotificationView(activity, handler, this);
        toastView = new ToastView(activity, handler, this);
    }
    
    /**
     * Clears paused and takes both views off screen; registered views and queued ids are left as
     * they are.
     */
    public final void reset()
    {
        paused = false;
        notificationView.remove();
        toastView.remove();
    }
    
    /**
     * Rebinds only the notification view; the toast view keeps its old binding.
     */
    public final void bindContext(Context context, Handler handler)
    {
        if(notificationView != null)
        {
            notificationView.remove();
        }
        notificationView = new NotificationView(context, handler, this);
    }
    
    public final boolean isPaused()
    {
        return paused;
    }
    
    public final NotificationView getNotificationView()
    {
        return notificationView;
    }
    
    /**
     * Ids count up from 0 in call order: the first view gets 0, the second 1. A later push finds
     * the view only through a resource with the same id.
     */
    public final int enqueue(PendingView view)
    {
        int id = nextId++;
        views.put(id, view);
        view.setId(id);
        return id;
    }
    
    /**
     * Returns false only when no view was enqueued under the resource's id; a null resource or an
     * id already queued returns true with no change. E.g. after enqueue returns 0, pushing a
     * resource with id 0 queues 0 and shows it at once if nothing is on screen.
     */
    public final boolean push(KPResource resource)
    {
        if(resource == null) { return true; }
        if(queue.contains(resource.getId()))
        {
            Log.e("RewardKit", "View pushed is already in queue");
            return true;
        }
        
        PendingView view = views.get(resource.getId());
        if(view == null)
        {
            Log.e("RewardKit", "View pushed was null");
            return false;
        }
        
        view.setResource(resource);
        queue.add(resource.getId());
        showNext();
        return true;
    }
    
    public final void showNext()
    {
        if(queue.size() > 0)
        {
            // showNext reads the head but does not remove it.
            PendingView view = views.get(queue.getFirst());
            if(!paused)
            {
                paused = true;
                KPResource info = view.getResource();
                notificationView.setNotification(view);
                toastView.setNotification(view);
                
                // Only the two centred notification positions use the notification view; every
                // other position uses the toast view, though both receive the pending view.
                if(info.position == KPManager.KPPosition.NOTIFICATION_TOP_CENTER
                        || info.position == KPManager.KPPosition.NOTIFICATION_BOTTOM_CENTER)
                {
                    notificationView.show();
                }
                else
                {
                    toastView.show();
                }
            }
        }
    }

    @Override
    public final void onShown(PendingView view)
    {
        listener.onLoaded(view);
    }

    @Override
    public final void onCompleted()
    {
        notificationView.hide(true);
    }

    @Override
    public final void onDismissed(PendingView view, boolean expand)
    {
        // When expand is true the toast view is shown and paused stays set; otherwise paused is
        // cleared and hideTask runs.
        listener.onClosed(view, expand);
        if(!expand)
        {
            paused = false;
            if(hideTask != null)
            {
                hideTask.run();
            }
        }
        else
        {
            toastView.show();
        }
    }

    @Override
    public final void onViewClicked(PendingView view)
    {
        listener.onClicked(view);
    }

    @Override
    public final void onViewRewarded(PendingView view)
    {
        listener.onRewarded(view);
    }

    @Override
    public final void onViewDismissed(PendingView view)
    {
        // paused is cleared before showTask runs, and listener.onDismissed is called only after
        // it.
        paused = false;
        if(showTask != null)
        {
            showTask.run();
        }
        listener.onDismissed(view);
    }

    @Override
    public final void onViewFailed(PendingView view)
    {
        listener.onFailed(view);
    }

    @Override
    public final void onViewExpired(PendingView view)
    {
        listener.onExpired(view);
    }

    @Override
    public final void onPageLoaded(PendingView view)
    {
        // Reports onLoaded just as onShown does.
        listener.onLoaded(view);
    }
    
    
    
    public interface ViewEvents
    {
        public void onLoaded(PendingView view);
        public void onClosed(PendingView view, boolean expanded);
        public void onClicked(PendingView view);
        public void onRewarded(PendingView view);
        public void onDismissed(PendingView view);
        public void onFailed(PendingView view);
        public void onExpired(PendingView view);
    }
}
