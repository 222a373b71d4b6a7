package com.evernote.client.tracker;

import app.analytics.AnalyticsField;

import java.util.Collections;

/**
 * Sends the tracker's events through {@link AnalyticsTracker}. Data-warehouse events carry the field that
 * marks them for the warehouse.
 */
public class TrackerImpl implements Tracker {
    @Override
    public void trackEvent(String category, String action, String label) {
        AnalyticsTracker.trackEvent(category, action, label);
    }

    @Override
    public void sendEvent(String category, String action, String label) {
        AnalyticsTracker.trackEvent(category, action, label);
    }

    @Override
    public void trackDataWarehouseEvent(String category, String action, String label) {
        AnalyticsTracker.trackEvent(category, action, label,
                Collections.singletonMap(AnalyticsField.DATA_WAREHOUSE_EVENT, "true"));
    }
}
