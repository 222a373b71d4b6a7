package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.ReminderUtil;

/**
 * The outcome of the reminder service's marking of a reminder as not done: the reminder lists are told of a change, and
 * the action is tracked under the reminder's kind.
 */
class RotationServiceConnector implements AsyncCallback<Void> {
    private final String label;

    RotationServiceConnector(ReminderService service, boolean isTask) {
        this.label = isTask ? "task" : "reminder";
    }

    @Override
    public void onResult(Exception error, Void result) {
        if (error != null) {
            ReminderService.LOG.error("ReminderService: mark_undone failed", error);
            return;
        }
        ReminderUtil.notifyRemindersChanged();
        AnalyticsTracker.trackEvent("notification", label, "mark_undone");
    }
}
