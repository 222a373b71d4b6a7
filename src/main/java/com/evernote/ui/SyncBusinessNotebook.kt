/*
 * Sends a preferences update with an empty business notebook list to the service. It then stores
 * the returned preference version on the account and clears the account's cached business info and
 * preferences. The note store client comes from the account's session and is closed in a finally
 * block whatever the outcome. Success and failure are reported by posting ShowDoneToast or
 * ShowFailedToast to the UI thread.
 */
package com.evernote.ui

import com.evernote.Evernote
import com.evernote.android.edam.EdamClients
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import app.notestore.client.NoteStoreClient

internal open class SyncBusinessNotebook(val owner: TestPreferenceActivity.PreferenceActions) : Runnable {
    override fun run() {
        val result = HashMap<String, List<String>>()
        // The update carries this one key, and its value is an empty list.
        result["evernote.business.notebook"] = ArrayList()

        try {
            val oldSession: EvernoteSession = EvernoteService.getSession2(
                Evernote.getAppContext(), owner.activity.account
                    .info()
            )
            var noteStore: NoteStoreClient? = null
            try {
                noteStore = oldSession.syncConnection.client
                val preferenceVersion = noteStore.updatePreferences(
                    oldSession
                        .authenticationToken, result
                )
                owner.activity.account.info().setPreferencesUsn(preferenceVersion)
                // Business info and preferences are cleared only after the update call has
                // returned a version.
                owner.activity.account.info().setBusinessInfo(null)
                owner.activity.account.info().setBusinessPreferences(null)
                owner.activity.runOnUiThread(ShowDoneToast(this))
            } finally {
                if (noteStore != null) {
                    EdamClients.close(noteStore)
                }
            }
        } catch (e: Exception) {
            // Any failure, including from the session lookup or from closing the client, posts the
            // failure toast.
            owner.activity.runOnUiThread(ShowFailedToast(this))
        }
    }
}
