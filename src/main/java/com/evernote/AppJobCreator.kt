package com.evernote

import android.util.Log
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.util.JobLogger
import com.evernote.client.ReminderService

/**
 * Makes the app's scheduled jobs from their tags.
 */
class AppJobCreator : JobCreator {
    override fun create(tag: String): Job? = when (tag) {
        "ReminderService" -> ReminderService.ReminderJob()
        else -> null
    }

    /**
     * Writes the job manager's log to the app's log.
     */
    class Logger : JobLogger {
        override fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            Log.println(priority, tag, if (t == null) message else message + "\n" + Log.getStackTraceString(t))
        }
    }
}
