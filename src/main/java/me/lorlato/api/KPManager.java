package me.lorlato.api;

/**
 * App-wide settings of the rewards SDK, shared through one instance.
 */
public final class KPManager {

    /**
     * Where a resource is shown. The two notification positions use the notification view; MODAL
     * uses the toast.
     */
    public enum KPPosition {
        NOTIFICATION_TOP_CENTER,
        NOTIFICATION_BOTTOM_CENTER,
        MODAL
    }

    private static final KPManager instance = new KPManager();

    /**
     * The app's notification layout id; 0 means none.
     */
    private int notificationResource = 0;

    private KPManager() { }

    /**
     * Returns the shared instance.
     */
    public static KPManager getInstance() {
        return instance;
    }

    /**
     * Returns the app's notification layout id, or 0 when the app gave none.
     */
    public final int getNotificationResource() {
        return this.notificationResource;
    }

    /**
     * Sets the layout the notification view inflates; 0 goes back to the built layouts.
     */
    public final void setNotificationResource(int notificationResource) {
        this.notificationResource = notificationResource;
    }
}
