package com.evernote.client.tracker;

/**
 * The app-wide tracker that the component hands out ({@code Global.tracker()}).
 */
public interface Tracker {
    void trackEvent(String category, String action, String label);

    void sendEvent(String category, String action, String label);

    void trackDataWarehouseEvent(String category, String action, String label);
}
