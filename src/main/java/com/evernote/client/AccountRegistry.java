/*
 * Holds one marketing card (a link, two image URLs, a label and an int id) in two shared
 * instances, plus a list of callbacks. getInstance lazily creates a plain instance that starts
 * empty. getSynchronizedInstance builds its instance once, under double-checked locking, from a
 * preferences file that save writes back to. Values set on either instance come back in a later
 * process only if save was called on the synchronized one first. notifyCallbacks runs the
 * registered callbacks in the order they were added.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import app.log.AppLogger;
import com.evernote.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The marketing card to show: its id, link, images for light and dark mode, and tracking label,
 * with a callback list. Setters do not notify anyone; callers must invoke notifyCallbacks themselves.
 * getInstance holds the card among the notes, getSynchronizedInstance the banner on top, which
 * save keeps across starts.
 */
public class AccountRegistry {
    private static final AppLogger LOGGER = new AppLogger(AccountRegistry.class.getSimpleName(), null);
    protected static AccountRegistry instance = null;
    /**
     * volatile pairs with the double-checked lock below: a thread that sees this non-null also
     * sees all five fields that were loaded before it was assigned.
     */
    protected static volatile AccountRegistry synchronizedInstance = null;

    /**
     * The preferences file name shared by getSynchronizedInstance and save; renaming it leaves
     * earlier saved values unread.
     */
    private static final String SAVED_TOP = "marketing_top_banner";

    protected List<Callback> callbacks = new ArrayList<>();

    private String url;
    private String trackingLabel;
    private int pid = 0;
    private String darkImageUrl;
    private String imageUrl;

    public static AccountRegistry getInstance() {
        if (instance == null) {
            instance = new AccountRegistry();
        }

        return instance;
    }

    public static AccountRegistry getSynchronizedInstance() {
        if (synchronizedInstance == null) {
            synchronized (AccountRegistry.class) {
                if (synchronizedInstance == null) {
                    // The instance is filled in a local variable and published only at the end, so
                    // no thread can get a half-loaded instance.
                    AccountRegistry created = new AccountRegistry();
                    SharedPreferences saved = AppPreferences.getPreferences(SAVED_TOP);
                    created.pid = saved.getInt("pid", 0);
                    created.url = saved.getString("url", null);
                    created.imageUrl = saved.getString("imageUrl", null);
                    created.darkImageUrl = saved.getString("darkImageUrl", null);
                    created.trackingLabel = saved.getString("trackingLabel", null);
                    synchronizedInstance = created;
                }
            }
        }

        return synchronizedInstance;
    }

    /**
     * A null callback is ignored, so notifyCallbacks never calls through null. Duplicates are not
     * checked, so a callback added twice runs twice.
     */
    public void addCallback(Callback callback) {
        if (callback == null) {
            return;
        }
        this.callbacks.add(callback);
    }

    public String getTrackingLabel() {
        return trackingLabel;
    }

    public String getDarkImageUrl() {
        return darkImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPid() {
        return pid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * List.remove(Object) drops only the first matching entry, so a callback added twice must be
     * removed twice.
     */
    public void removeCallback(Callback callback) {
        this.callbacks.remove(callback);
    }

    public void setTrackingLabel(String value) {
        this.trackingLabel = value;
    }

    public void setDarkImageUrl(String value) {
        this.darkImageUrl = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setPid(int value) {
        this.pid = value;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public void save() {
        // apply writes in the background. A null string passed to putString removes that key, so
        // the next load reads its null default.
        AppPreferences.getPreferences(SAVED_TOP).edit().putInt("pid", pid).putString("url", url).putString("imageUrl", imageUrl)
                .putString("darkImageUrl", darkImageUrl).putString("trackingLabel", trackingLabel).apply();
    }

    /**
     * A callback must not add or remove callbacks while this loop runs, or the ArrayList iterator
     * throws ConcurrentModificationException.
     */
    public void notifyCallbacks() {
        for (AccountRegistry.Callback c : this.callbacks) {
            c.callback();
        }
    }

    public interface Callback {
        void callback();
    }
}
