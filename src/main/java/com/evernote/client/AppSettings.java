package com.evernote.client;

import app.log.AppLogger;

public class AppSettings {
    protected static final AppLogger LOGGER = new AppLogger(AppSettings.class.getSimpleName(), null);
    protected static AppSettings instance = null;
    /**
     * The marketing entry of the account page: whether it shows, its text and its picture.
     * showEntry is static, so setShowEntry on any instance changes it for all of them. entryText
     * and entryPicUrl belong to each instance.
     */
    protected static boolean showEntry = false;

    protected String entryText;
    protected String entryPicUrl;

    public static AppSettings getInstance() {
        // Lazy creation without synchronization.
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }

    public boolean isShowEntry() {
        return showEntry;
    }

    public String getEntryText() {
        return entryText;
    }

    public String getEntryPicUrl() {
        return entryPicUrl;
    }

    public void setShowEntry(boolean showEntry) {
        AppSettings.showEntry = showEntry;
    }

    public void setEntryText(String entryText) {
        this.entryText = entryText;
    }

    public void setEntryPicUrl(String entryPicUrl) {
        this.entryPicUrl = entryPicUrl;
    }
}
