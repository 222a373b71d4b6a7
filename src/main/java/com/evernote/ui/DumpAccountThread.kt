/*
 * Writes a debug dump of the current account's notes and notebooks to the log on a background
 * thread. It first toasts the account's storage use. It then queries the notes and notebooks
 * providers for fixed columns, and each cursor row becomes a row object through the matching
 * converter. One log line is written per row between separator lines. Any exception shows an error
 * toast and is logged.
 */
package com.evernote.ui

import android.widget.Toast
import com.evernote.provider.ProviderQuery
import com.evernote.publicinterface.ProviderUris
import com.evernote.util.ToastUtils

internal open class DumpAccountThread(private val owner: TestPreferenceActivity.PreferenceActions) : Thread() {
    override fun run() {
        try {
            ToastUtils.showToastText("Account.Size is " + owner.activity.account.info().storageUsed + ". Check logs for details.", Toast.LENGTH_LONG)
            // The projection order must match the indexes NoteRowConverter reads: guid 0, title 1,
            // size 2, size_delta 3, dirty 4.
            val notes = ProviderQuery.forUri(ProviderUris.Notes.notesUri)
                .project(
                    "guid",
                    "title",
                    "size",
                    "size_delta",
                    "dirty"
                )
                .forAccount(owner.activity.account)
                .map(NoteRowConverter(this))
            // NotebookRowConverter reads guid, name and size at indexes 0, 1 and 2, so this order
            // must stay.
            val notebooks = ProviderQuery.forUri(ProviderUris.Notebooks.notebooksUri)
                .project("guid", "name", "size")
                .forAccount(owner.activity.account)
                .map(NotebookRowConverter(this))
            TestPreferenceActivity.LOG.logDebug("---------------------------------------------------------", null)
            TestPreferenceActivity.LOG.logDebug("Notes:", null)
            // The mapped result is cast to a list; any other result type throws here and is
            // handled by the catch below.
            val noteIterator: Iterator<NoteRow> = (notes as List<NoteRow>).iterator()
            while (noteIterator.hasNext()) {
                val note = noteIterator.next()
                TestPreferenceActivity.LOG.logDebug("\tguid = " + note.guid + ", title = " + note.title + ", size = " + note.size + ", delta = " + note.sizeDelta + ", dirty = " + note.dirty, null)
            }
            TestPreferenceActivity.LOG.logDebug("\n", null)
            TestPreferenceActivity.LOG.logDebug("Notebooks:", null)
            val notebookIterator: Iterator<NotebookRow> = (notebooks as List<NotebookRow>).iterator()
            while (notebookIterator.hasNext()) {
                val notebook = notebookIterator.next()
                TestPreferenceActivity.LOG.logDebug("\tguid = " + notebook.guid + ", name = " + notebook.name + ", size = " + notebook.size, null)
            }
            TestPreferenceActivity.LOG.logDebug("---------------------------------------------------------", null)
        } catch (e: Exception) {
            ToastUtils.showToastText("error", Toast.LENGTH_LONG)
            TestPreferenceActivity.LOG.logError(e, null)
        }
    }
}
