package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.ReminderUtil;

/**
 * The outcome of the reminder service's removal of a reminder: the reminder lists are told of a change, and
 * the action is tracked under the reminder's kind.
 */
class ScopeClickListener implements AsyncCallback<Void> {
    private final String label;

    ScopeClickListener(ReminderService service, boolean isTask) {
        this.label = isTask ? "task" : "reminder";
    }

    @Override
    public void onResult(Exception error, Void result) {
        if (error != null) {
            ReminderService.LOG.error("ReminderService: remove failed", error);
            return;
        }
        ReminderUtil.notifyRemindersChanged();
        AnalyticsTracker.trackEvent("notification", label, "remove");
    }
}
