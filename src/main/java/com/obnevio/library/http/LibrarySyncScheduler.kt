package com.obnevio.library.http

import android.content.Intent
import androidx.core.app.JobIntentService
import com.evernote.Evernote
import app.service2.ServiceRegistry

/**
 * Starts the material library's sync (pull, then push) as a job of [LibrarySyncService], and
 * drops one that has not run yet.
 */
object LibrarySyncScheduler {

    private val jobId: Int
        get() = ServiceRegistry.getServices().getValue(LibrarySyncService::class.java)

    /** Queues a sync; with showErrorTips false its network failures show no toast. */
    fun startSync(showErrorTips: Boolean) {
        val intent = Intent().putExtra(LibrarySyncService.EXTRA_SHOW_ERROR_TIPS, showErrorTips)
        JobIntentService.enqueueWork(Evernote.getEvernoteApplicationContext(), LibrarySyncService::class.java, jobId, intent)
    }

    fun cancel() {
        (Evernote.getEvernoteApplicationContext().getSystemService(android.content.Context.JOB_SCHEDULER_SERVICE)
                as android.app.job.JobScheduler).cancel(jobId)
    }
}
