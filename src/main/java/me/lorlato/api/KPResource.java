package me.lorlato.api;

import android.graphics.drawable.Drawable;

/**
 * What a pending view shows. Its id is the one the queue returned when the view was enqueued.
 */
public final class KPResource {

    private final int id;

    /**
     * Where the resource is shown.
     */
    public KPManager.KPPosition position;
    /**
     * The notification icon; null uses the default icon.
     */
    public Drawable image;
    public String title;
    public String message;
    /**
     * The content page the toast shows.
     */
    public String url;

    public KPResource(int id) {
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }
}
