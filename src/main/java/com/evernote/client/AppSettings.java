package com.evernote.client;

import app.log.AppLogger;

public class AppSettings {
    protected static final AppLogger LOGGER = new AppLogger(AppSettings.class.getSimpleName(), null);
    protected static AppSettings instance = null;
    /**
     * enabled is static, so setEnabled on any instance changes it for all of them. valueA and
     * valueB belong to each instance.
     */
    protected static boolean enabled = false;

    protected String valueA;
    protected String valueB;

    public static AppSettings getInstance() {
        // Lazy creation without synchronization.
        if (instance == null) {
            instance = new AppSettings();
        }

        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getValueA() {
        return valueA;
    }

    public String getValueB() {
        return valueB;
    }

    public void setEnabled(boolean enabled) {
        AppSettings.enabled = enabled;
    }

    public void setValueA(String valueA) {
        this.valueA = valueA;
    }

    public void setValueB(String valueB) {
        this.valueB = valueB;
    }
}
