package com.evernote.note.composer.richtext.javascript

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * Copies what the editor page selected to the system clipboard and reads it back for pasting,
 * as HTML where the clip has it.
 */
class ClipboardHandler(context: Context, private val fragment: Fragment?) {
    private val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    fun copy(text: String?, html: String?) {
        if (fragment?.isAdded == false) {
            return
        }
        clipboard.setPrimaryClip(
            if (html != null) ClipData.newHtmlText("note", text ?: "", html) else ClipData.newPlainText("note", text ?: "")
        )
    }

    fun paste(): String? {
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) {
            return null
        }
        val item = clip.getItemAt(0)
        return item.htmlText ?: item.text?.toString()
    }
}
