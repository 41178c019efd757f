package me.lorlato.sdk.notification;

/**
 * Hides the owning {@link NotificationView} when its time is up.
 */
final class HideRunnable implements Runnable {

    NotificationView owner;

    HideRunnable(NotificationView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A timeout is not a user action, so the notification closes without expanding.
        this.owner.hide(false);
    }
}
