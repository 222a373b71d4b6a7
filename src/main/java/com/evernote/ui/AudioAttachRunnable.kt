/*
 * Turns a finished recording into an "audio/amr" attachment unless the account limit is reached.
 * It is posted by AudioStopRunnable and reaches the fragment and the optional runnable through
 * stop. On the limit and IOException paths it runs stop.runnable and dismisses the progress dialog
 * itself. On the add path AudioAttachCallback does both once the add completes. Each of the three
 * paths calls finishRun once.
 */
package com.evernote.ui

import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import com.evernote.Evernote
import com.evernote.help.TipBoxController
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.AccountLimits
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.IOException

internal class AudioAttachRunnable(
    val stop: AudioStopRunnable,
    private val uri: Uri?,
    private val title: String,
    private val length: Long
) :
    Runnable {
    override fun run() {
        stop.fragment.flushEditor()
        try {
            val attachment = Attachment(
                Evernote.getAppContext(), uri, 2, title, "audio/amr", length, null, null
            )
            val account = stop.fragment.getAccount().info
            val note = stop.fragment.getEditTime()
            // The limit check takes the account info and the value from getEditTime(). When the
            // limit is not reached, the rich-text editor is prepared for insertion before the add.
            if (!AccountLimits.isLimitReached(account, note, false)) {
                val composer = stop.fragment.composer
                if (composer is RichTextComposerCe) {
                    val controller = composer.editorController
                    if (controller != null) {
                        controller.prepareForInsert()
                    }
                }
                // finishRun below runs right after subscribing, before the add completes.
                stop.fragment.addAttachment(attachment).observeOn(AndroidSchedulers.mainThread()).subscribe(AudioAttachCallback(this))
            } else {
                stop.fragment.onAttachmentLimitReached(uri)
                stop.runnable?.run()
                try {
                    stop.fragment.removeProgressDialog()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                finishRun()
                // Returning here keeps the finishRun call at the end of run from running a second
                // time.
                return
            }
        } catch (e: IOException) {
            NewNoteFragment.LOG.logError("Failed to add attachment", e)
            ToastUtils.showToastWithGravity(R.string.unknown_error, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
            stop.runnable?.run()
            try {
                stop.fragment.removeProgressDialog()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        finishRun()
    }

    private fun finishRun() {
        TipBoxController.onFeatureUsed(stop.fragment.appContext, "fd_new_audio")

        val fragment = stop.fragment
        if (fragment.pendingSave) {
            // The flag is cleared before resumePendingSave, so one request resumes the save only
            // once.
            fragment.pendingSave = false
            fragment.resumePendingSave()
        }
        NewNoteFragment.LOG.logInfo("########### audio save and added", null)
    }

}
