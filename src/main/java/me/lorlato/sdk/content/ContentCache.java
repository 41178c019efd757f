package me.lorlato.sdk.content;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Named content kept in memory and shared through one instance.
 */
public final class ContentCache {

    private static final ContentCache instance = new ContentCache();

    private final HashMap<String, byte[]> entries = new HashMap<String, byte[]>();

    private ContentCache() { }

    /**
     * Returns the shared instance.
     */
    public static ContentCache getInstance() {
        return instance;
    }

    /**
     * Stores the data under the name, replacing any earlier entry.
     */
    public final synchronized void put(String name, byte[] data) {
        this.entries.put(name, data);
    }

    /**
     * Returns the entry as UTF-8 text, or null when there is none.
     */
    public final synchronized String getString(String name) {
        byte[] data = this.entries.get(name);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every platform supports UTF-8.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the entry decoded as a bitmap, or null when there is none or it does not decode.
     */
    public final synchronized Bitmap getImage(String name) {
        byte[] data = this.entries.get(name);
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    public final synchronized void remove(String name) {
        this.entries.remove(name);
    }
}
