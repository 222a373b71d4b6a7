/*
 * Persists collect feature state in the private SharedPreferences file "collect_prefs" and owns
 * the "collect_storage" directory under the app's files dir. Getters return fixed defaults when a
 * key is absent. Writes go through apply(), so later reads on the same preferences see the value
 * at once while the disk write happens asynchronously. clearStorage() resets both the directory
 * and every stored key.
 */
package com.evernote.android.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.android.multishotcamera.util.FileUtils;

import java.io.File;
import java.io.IOException;

import app.log.AppLogger;

import app.device.LogcatLogger;

public class CollectPreferences {

    private final File storageDir;

    private final SharedPreferences prefs;

    CollectPreferences(Context c) {
        storageDir = new File(c.getFilesDir(), "collect_storage");
        prefs = c.getSharedPreferences("collect_prefs", Context.MODE_PRIVATE);

        // When the notification FLE flag is false and no count is stored yet, the count is seeded
        // to 2. The flag defaults to true, so without a stored false this block is skipped.
        if (!prefs.getBoolean("PREF_SHOW_NOTIFICATION_FLE", true)) {
            if (getNotificationFleCount() == 0) {
                setNotificationFleCount(2);
            }
        }
    }

    /**
     * Deletes the directory and recreates it empty. If the delete throws, the mkdirs step is
     * skipped, but all preferences are still cleared afterwards, including the blocked date and
     * all counters.
     */
    public void clearStorage() {
        try {
            FileUtils.delete(storageDir);

            if (!storageDir.mkdirs()) {
                AppLogger.Companion.error("Failed to create new empty storage directory: " + storageDir);
            }
        } catch (IOException e) {
            LogcatLogger.instance.log(Log.ERROR, null, e, null);
        }

        prefs.edit().clear().apply();
    }

    /**
     * Never goes below zero: at a count of 0 nothing is written.
     */
    public void decrementReviewCount() {
        int count = getNewImagesToReviewCount();
        if (count > 0) {
            prefs.edit().putInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", count - 1).apply();
        }
    }

    /**
     * Returns -1 when no date is stored; isBlocked() treats any value of 0 or less as unblocked.
     */
    public long getBlockedDate() {
        return prefs.getLong("PREF_COLLECT_BLOCKED_DATE", -1);
    }

    public int getJobRunCount() {
        return prefs.getInt("PREF_COLLECT_JOB_RUN_COUNT", 0);
    }

    public int getLastAttemptedJobId() {
        return prefs.getInt("PREF_LAST_ATTEMPTED_JOB_ID", -1);
    }

    public int getNewImagesToReviewCount() {
        return prefs.getInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", 0);
    }

    public int getNotificationFleCount() {
        return prefs.getInt("PREF_NOTIFICATION_FLE_COUNT", 0);
    }

    public File getStorageDir() {
        return storageDir;
    }

    public void incrementJobRunCount() {
        prefs.edit().putInt("PREF_COLLECT_JOB_RUN_COUNT", getJobRunCount() + 1).apply();
    }

    /**
     * Unlike decrementReviewCount(), this has no bound; each call adds one to the stored value
     * (absent counts as 0).
     */
    public void incrementReviewCount() {
        int count = getNewImagesToReviewCount();
        prefs.edit().putInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", count + 1).apply();
    }

    public boolean isBlocked() {
        return getBlockedDate() > 0;
    }

    public boolean isScreenOpened() {
        return prefs.getBoolean("PREF_COLLECT_SCREEN_OPENED", false);
    }

    boolean isRecentImagesScanRequired() {
        return prefs.getBoolean("PREF_RECENT_IMAGES_SCAN_REQUIRED", true);
    }

    /**
     * Returns true if the directory already exists or mkdirs succeeds, and false only when
     * creation fails.
     */
    public boolean ensureStorageDirExists() {
        return storageDir.exists() || storageDir.mkdirs();
    }

    boolean isStoragePermissionTracked() {
        return prefs.getBoolean("PREF_STORAGE_PERMISSION_TRACKED", false);
    }

    /**
     * Removing the key makes getBlockedDate() fall back to -1, so isBlocked() becomes false.
     */
    public void clearBlockedDate() {
        prefs.edit().remove("PREF_COLLECT_BLOCKED_DATE").apply();
    }

    public void setBlockedDate(long blockedDate) {
        app.text.AppStringHelper.putLongPref(prefs, "PREF_COLLECT_BLOCKED_DATE", blockedDate);
    }

    public void setScreenOpened(boolean opened) {
        prefs.edit().putBoolean("PREF_COLLECT_SCREEN_OPENED", opened).apply();
    }

    public void setLastAttemptedJobId(int jobId) {
        prefs.edit().putInt("PREF_LAST_ATTEMPTED_JOB_ID", jobId).apply();
    }

    public void setNewImagesToReviewCount(int count) {
        prefs.edit().putInt("PREF_NEW_IMAGES_TO_REVIEW_COUNT", count).apply();
    }

    public void setNotificationFleCount(int count) {
        prefs.edit().putInt("PREF_NOTIFICATION_FLE_COUNT", count).apply();
    }

    void setRecentImagesScanRequired(boolean required) {
        prefs.edit().putBoolean("PREF_RECENT_IMAGES_SCAN_REQUIRED", required).apply();
    }

    public void setShowFle(boolean showFle) {
        prefs.edit().putBoolean("PREF_SHOW_FLE", showFle).apply();
    }

    void setStoragePermissionTracked(boolean value) {
        prefs.edit().putBoolean("PREF_STORAGE_PERMISSION_TRACKED", value).apply();
    }

    /**
     * Defaults to true, so the FLE is shown until setShowFle(false) is stored.
     */
    public boolean isShowFle() {
        return prefs.getBoolean("PREF_SHOW_FLE", true);
    }
}
