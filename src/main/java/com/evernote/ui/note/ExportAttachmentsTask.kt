/*
 * Loads a note's attachments off the main thread, then either copies them to the material library
 * or shows a dialog for choosing which ones to export. onPreExecute shows dialog 306,
 * doInBackground fills attachments and exportOptions through the fragment, and onPostExecute reads
 * those two lists on the main thread, so the lists are the state the phases share. Results are
 * applied only while the fragment is attached and still has a view, and both result paths remove
 * dialog 306.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.client.SyncService
import com.evernote.note.composer.Attachment
import com.evernote.ui.helper.ExportResourcesAdapter
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal class ExportAttachmentsTask(
        private val fragment: SingleNoteFragment,
        private val exportToLibrary: Boolean
) : AsyncTask<Void?, Void?, String?>() {
    /**
     * Stays null until doInBackground runs, and stays null when the task was cancelled or the
     * fragment had exited; the library branch then stops at the elvis return.
     */
    var attachments: ArrayList<Attachment>? = null
    var exportOptions: ArrayList<ExportResourcesAdapter.ExportItem>? = null
    override fun onPreExecute() {
        super.onPreExecute()
        // An exited fragment cancels before any dialog appears; with AsyncTask, a cancelled task
        // gets onCancelled instead of onPostExecute.
        if (fragment.mbIsExited) {
            cancel(false)
            return
        }
        fragment.showDialog(306)
    }

    override fun doInBackground(vararg params: Void?): String? {
        // Checked again because a cancel from onPreExecute still lets doInBackground start, and
        // the fragment can exit in between; both cases leave the lists null.
        if (isCancelled || fragment.mbIsExited) {
            return null
        }
        attachments = ArrayList()
        exportOptions = ArrayList()
        fragment.loadExportAttachments(attachments!!, exportOptions!!)
        return null
    }

    override fun onPostExecute(result: String?) {
        if (fragment.isAttachedToActivity() && fragment.view != null) {
            if (exportToLibrary) {
                fragment.removeDialog(306)
                // Export to the library is refused while a sync runs: the failure toast shows and
                // no progress dialog opens.
                if (SyncService.isSyncInProgress()) {
                    ToastUtils.showToast(R.string.attachment_export_to_material_library_fail)
                    return
                }
                fragment.showProgressDialog()
                AttachmentMaterialLoader.load(attachments ?: return, fragment.account, object : MaterialLoadCallback {
                    override fun onSuccess() {
                        fragment.dismissProgressDialog()
                        ToastUtils.showToast(R.string.attachment_export_to_material_library_success)
                    }

                    override fun onFinish() {
                        fragment.dismissProgressDialog()
                        ToastUtils.showToast(R.string.attachment_export_to_material_library_fail)
                    }
                })
            } else {
                val adapter = ExportResourcesAdapter(fragment.requireActivity(), attachments, exportOptions)
                val alertDialog = AlertDialog.Builder(fragment.requireActivity())
                        .setTitle(R.string.export_res)
                        .setCancelable(true)
                        .setAdapter(adapter, NoOpNegativeListener(fragment))
                        .setNegativeButton(R.string.cancel, NoOpClickListener(fragment))
                        .setOnCancelListener(NoOpCancelListener(fragment))
                        .setPositiveButton(R.string.ok, SelectedItemsClickListener(fragment, adapter))
                        .create()
                // Replacing the list's item click listener after create() sends taps to
                // CheckableItemClickListener instead of the dialog's built-in handler, which would
                // dismiss the dialog.
                alertDialog.listView.onItemClickListener = CheckableItemClickListener(fragment, adapter)
                alertDialog.show()
                // Dialog 306 goes only after the export dialog is shown, so one of the two is on
                // screen throughout.
                fragment.removeDialog(306)
            }
        }
    }

}
