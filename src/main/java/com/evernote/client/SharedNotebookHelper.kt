package com.evernote.client

import android.content.ContentValues
import com.evernote.publicinterface.ProviderUris

/** The account's local copy of notebooks that others share with it. */
object SharedNotebookHelper {
    /** Renames or restacks the local copy of a shared notebook. */
    @JvmStatic
    fun updateLocal(account: Account, guid: String, name: String?, stack: String?): Int {
        val values = ContentValues()
        values.put("share_name", name)
        values.put("stack", stack)
        return account.timer.update(ProviderUris.LinkedNotebooks.linkedNotebooksUri, values, "guid=?", arrayOf(guid))
    }
}
