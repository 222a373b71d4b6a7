package com.evernote.client

import android.app.Activity
import android.content.Intent

/** Account's share helper: builds the system's e-mail compose intent for a shared note or notebook. */
class ShareHelper {

    /** Subject and plain text always; the HTML body and its type when [hasHtml] is set. */
    fun createEmailIntent(activity: Activity, subject: String?, text: String?, hasHtml: Boolean, html: String?): Intent {
        val intent = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        if (hasHtml) {
            intent.putExtra(Intent.EXTRA_HTML_TEXT, html).type = "text/html"
        } else {
            intent.type = "text/plain"
        }
        return intent
    }
}
