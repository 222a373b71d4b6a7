/*
 * Collects a diagnostics report and zipped log files on a background thread and hands them to a
 * share flow, showing a cancelable progress dialog while it works. The screen is held weakly, so
 * onPreExecute, the dialog helpers and afterPostExecute each check it again and skip their UI work
 * once it is gone or exited. attachActivity swaps in a new screen. doInBackgroundInternal and
 * afterPostExecute are the override points, and logContent carries the report text from the first
 * into the share intent of the second.
 */
package com.evernote.util

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import androidx.annotation.UiThread
import androidx.core.content.FileProvider
import com.evernote.AppComponent
import com.evernote.Evernote
import com.evernote.ui.Exitable
import com.evernote.ui.helper.ShareUtils
import com.obnevio.lightnote.R
import component.ComponentRegistry
import app.log.AppLogger
import app.sharing.SharingIntentHelper
import java.io.File
import java.lang.ref.WeakReference

open class SendLogTask(j: Exitable) : AsyncTask<Void, Void, File>() {
    /**
     * The application context, used for strings, files and the FileProvider, so this work does not
     * depend on the screen.
     */
    @JvmField
    protected var context: Context = Evernote.getAppContext()
    protected var progressDialog: ProgressDialog? = null
    private var activityRef: WeakReference<Exitable?> = WeakReference<Exitable?>(j)
    private var dialogPending = false
    @JvmField
    protected var logContent: StringBuilder = StringBuilder()

    /**
     * Called on the UI thread when a new screen takes over; if the dialog is still showing and
     * pending, onPreExecute runs again to show one on the new screen.
     */
    @UiThread
    fun attachActivity(j: Exitable?) {
        activityRef = WeakReference<Exitable?>(j)
        if (progressDialog != null && progressDialog!!.isShowing() && dialogPending) {
            onPreExecute()
        }
    }

    protected open fun doInBackgroundInternal(): File? {
        logContent.append(DiagnosticsReport.getReportText(context, true))
        logContent.append(DiagnosticsReport.lineSeparator).append(DiagnosticsReport.lineSeparator)
        // Returns the zip built from the collected report; a null result makes afterPostExecute do
        // nothing.
        return DiagnosticsReport.zipAllFiles(context, logContent)
    }

    protected open fun afterPostExecute(result: File?) {
        if (result == null) {
            return
        }

        ComponentRegistry.instance.get(context, AppComponent::class.java).getFileSharing()
            .createContentUri(result, SharingIntentHelper.AccessMode.READ)

        // Share intent carrying the log text and the zipped log file.
        val logIntent: Intent = Intent(Intent.ACTION_SEND)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .putExtra(Intent.EXTRA_TEXT, logContent.toString())
            .setType("application/zip")
        try {
            val j = activityRef.get()
            if (j == null || j.isExited()) {
                return
            }
            // Copied into the external cache directory so FileProvider can serve it under the
            // fixed authority; one specific package gets read access before the share starts.
            val destFile = File(context.externalCacheDir, result.name)
            FileUtils.copyFile(result, destFile)
            val uri: Uri? = FileProvider.getUriForFile(context, "com.obnevio.lightnote", destFile)
            if (uri != null) {
                context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            logIntent.putExtra(Intent.EXTRA_STREAM, uri)
            ShareUtils(j.self(), Global.accountManager().account)
                .startShare(logIntent, true, null, null, "application/zip", uri)
        } catch (e: Exception) {
            LOG.e("starting activity error", e)
        }
    }

    private fun cancelSendLogTask() {
        val status: AsyncTask.Status = getStatus()
        if (status == AsyncTask.Status.RUNNING) {
            // cancel(true) may interrupt the worker; a cancelled task does not call onPostExecute,
            // so no share starts.
            cancel(true)
        }
    }

    private fun dismissProgressDialog() {
        val j = activityRef.get()
        if (j == null || j.isExited()) {
            return
        }
        if (progressDialog != null && progressDialog!!.isShowing()) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    private fun showProgressDialog(message: String?) {
        val j = activityRef.get()
        if (j == null || j.isExited()) {
            return
        }
        progressDialog = ProgressDialog(j.self())
        progressDialog!!.setIndeterminate(true)
        progressDialog!!.setMessage(message)
        progressDialog!!.setCancelable(true)
        // Cancelling the dialog, for example with the back button, cancels a running task.
        progressDialog!!.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface?) {
                cancelSendLogTask()
            }
        })
        progressDialog!!.show()
    }

    override fun onPreExecute() {
        if (activityRef.get() == null) {
            return
        }
        showProgressDialog(context.getString(R.string.retrieving_log))
        dialogPending = true
    }

    override fun doInBackground(vararg params: Void?): File? {
        LOG.e("doInBackground()", null)
        return doInBackgroundInternal()
    }

    override fun onPostExecute(result: File?) {
        dismissProgressDialog()
        afterPostExecute(result)
    }

    companion object {
        protected val LOG: AppLogger = AppLogger.forClass(SendLogTask::class.java)
    }
}
