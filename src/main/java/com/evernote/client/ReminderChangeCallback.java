package com.evernote.client;

import com.evernote.asynctask.AsyncCallback;

/** Hears how a reminder change asked for from outside the app's screens ended; a failure is logged. */
final class ReminderChangeCallback implements AsyncCallback<Object> {
    private final boolean isTask;

    ReminderChangeCallback(boolean isTask) {
        this.isTask = isTask;
    }

    @Override
    public void onResult(Exception error, Object result) {
        if (error != null) {
            ReminderService.LOG.error("ReminderService: changing the " + (isTask ? "task" : "reminder") + " failed", error);
        }
    }
}
