package me.lorlato.sdk.notification;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stops the pending timeout of the owning {@link NotificationView} once it is pressed.
 */
final class NotificationTouchListener implements View.OnTouchListener {

    NotificationView owner;

    NotificationTouchListener(NotificationView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        this.owner.handler.removeCallbacks(this.owner.hideRunnable);
        // The event is not consumed, so the click listener still fires.
        return false;
    }
}
