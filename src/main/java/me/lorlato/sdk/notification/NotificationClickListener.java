package me.lorlato.sdk.notification;

import android.view.View;

/**
 * Tells the listener of the owning {@link NotificationView} that the notification was tapped.
 */
final class NotificationClickListener implements View.OnClickListener {

    NotificationView owner;

    NotificationClickListener(NotificationView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The listener then hides the notification with a user action, which expands it.
        this.owner.listener.onCompleted();
    }
}
