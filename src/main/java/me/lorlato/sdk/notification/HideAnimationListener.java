/*
 * Ends a NotificationView's slide-out: it removes the view, then tells the view's listener it was
 * dismissed. The stored userAction says whether a user caused the hide; HideRunnable's timeout
 * passes false.
 */
package me.lorlato.sdk.notification;

import android.view.animation.Animation;

/**
 * Removes the owning {@link NotificationView} when its slide-out ends and tells its listener.
 */
final class HideAnimationListener implements Animation.AnimationListener {

    NotificationView owner;
    Animation animation;
    boolean userAction;

    HideAnimationListener(NotificationView owner, Animation animation, boolean userAction) {
        this.owner = owner;
        this.animation = animation;
        this.userAction = userAction;
    }

    @Override
    public final void onAnimationStart(Animation animation) { }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The view is removed before the listener hears, so the listener's handling starts after
        // the view is gone.
        this.owner.remove();
        this.owner.listener.onDismissed(this.owner.notification, this.userAction);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) { }
}
