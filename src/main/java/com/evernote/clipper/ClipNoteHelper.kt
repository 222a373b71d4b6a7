package com.evernote.clipper

import android.content.ContentValues
import android.text.TextUtils
import com.evernote.client.Account

/** The local note row and failure page of a web clip. */
object ClipNoteHelper {

    /** A clip's page when clipping failed: the illustration, the message and a link to the page. */
    @JvmStatic
    fun buildFailedClipContent(illustration: ClipIllustrationUtils.IllustrationResult?, message: String,
                               href: String, linkText: String): String {
        return illustrationMarkup(illustration) +
                "<div style=\"text-align:center\">${TextUtils.htmlEncode(message)}</div>" +
                "<div style=\"text-align:center\"><a href=\"${TextUtils.htmlEncode(href)}\">${TextUtils.htmlEncode(linkText)}</a></div>"
    }

    /** The illustration centred, as the ENML media of its PNG; empty without one. */
    @JvmStatic
    fun illustrationMarkup(illustration: ClipIllustrationUtils.IllustrationResult?): String =
        illustration?.data?.let {
            "<div style=\"text-align:center\"><en-media type=\"image/png\" hash=\"${ClipIllustrationUtils.toHex(it)}\"/></div>"
        } ?: ""

    @JvmStatic
    fun updateTitle(account: Account, clip: ClipAttempt, title: String) = updateNote(account, clip, "title", title)

    @JvmStatic
    fun updateContentClass(account: Account, clip: ClipAttempt, contentClass: String) =
            updateNote(account, clip, "content_class", contentClass)

    private fun updateNote(account: Account, clip: ClipAttempt, column: String, value: String) {
        val values = ContentValues().apply { put(column, value) }
        account.databaseHelper.writableDatabase.update(if (clip.isLinked) "linked_notes" else "notes",
                values, "guid=?", arrayOf(clip.noteGuid))
    }
}
