/*
 * Schedules and runs background work that wakes the web clip controller for an account. enqueue
 * puts the account into an intent and queues it under the job id registered for this class.
 * onHandleWork later reads the account back from that intent. The controller is fetched once and
 * then reused by later work on the same service instance. Errors while queuing or waking are
 * logged and not rethrown, but a missing job id throws.
 */
package com.evernote.clipper

import android.content.Intent
import androidx.core.app.JobIntentService
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.Account
import com.evernote.util.Global
import com.obnevio.clipper.WebClipController
import app.service2.ServiceRegistry
import app.log.AppLogger
import app.device.LogcatLogger
import android.util.Log

open class WebClipperService : EvernoteJobIntentService() {

    private var clipController: WebClipController? = null

    override fun onHandleWork(intent: Intent) {
        try {
            val accountManager = Global.accountManager()
            // If the intent carries no account, this uses the account manager's current account.
            val user = accountManager.getAccountFromIntent(intent) ?: accountManager.account
            val clipController = clipController ?: Global.webClipController().also {
                clipController = it
            }
            clipController.wakeUp(user)
        } catch (e: Exception) {
            LOG.logError("Error waking clipper or uploader up", e)
        }
    }

    companion object {

        protected val LOG: AppLogger = AppLogger("WebClipperService", null)

        @JvmStatic
        fun enqueue(account: Account) {
            val intent = Global.accountManager().putAccount(Intent(), account)
            // The registry lookup runs before queuing, so an unregistered class fails with
            // IllegalArgumentException and nothing is queued.
            val jobId = ServiceRegistry.getServices()[WebClipperService::class.java]
                    ?: throw IllegalArgumentException("Add " + WebClipperService::class.java + " to jobIds")
            try {
                JobIntentService.enqueueWork(Evernote.getEvernoteApplicationContext(), WebClipperService::class.java, jobId, intent)
            } catch (e: Exception) {
                val logger = LogcatLogger.instance
                // 6 is the error priority
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, e, "Couldn't enqueue job $jobId")
                }
            }
        }
    }
}
