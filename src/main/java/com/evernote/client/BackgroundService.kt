package com.evernote.client

import android.content.Intent
import com.evernote.android.service.EvernoteJobIntentService

/**
 * The job service for one-off background work, registered with its job id in ServiceRegistry.
 * Nothing in this version enqueues work for it, so a job that still arrives ends at once.
 */
class BackgroundService : EvernoteJobIntentService() {
    override fun onHandleWork(intent: Intent) {
    }
}
