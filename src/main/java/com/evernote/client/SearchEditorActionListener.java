package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.ReminderUtil;

/**
 * The outcome of the reminder service's date change from another app: the reminder lists are told of a change, and
 * the action is tracked under the reminder's kind.
 */
class SearchEditorActionListener implements AsyncCallback<Void> {
    private final String label;

    SearchEditorActionListener(ReminderService service) {
        this.label = "reminder";
    }

    @Override
    public void onResult(Exception error, Void result) {
        if (error != null) {
            ReminderService.LOG.error("ReminderService: change_date failed", error);
            return;
        }
        ReminderUtil.notifyRemindersChanged();
        AnalyticsTracker.trackEvent("notification", label, "change_date");
    }
}
