package com.evernote.android.service

import android.content.Intent
import androidx.core.app.JobIntentService
import app.service2.ServiceRegistry
import com.evernote.Evernote

/**
 * A job intent service of the app; each one has its job id in ServiceRegistry.
 */
abstract class EvernoteJobIntentService : JobIntentService() {

    companion object {
        /** Queues the work for service under its registered job id. */
        @JvmStatic
        fun enqueueWork(service: Class<out EvernoteJobIntentService>, intent: Intent) {
            val jobId = ServiceRegistry.getServices()[service]
                ?: throw IllegalArgumentException("Add $service to jobIds")
            enqueueWork(Evernote.getEvernoteApplicationContext(), service, jobId, intent)
        }
    }
}
