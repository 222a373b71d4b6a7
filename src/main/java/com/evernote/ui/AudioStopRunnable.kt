/*
 * Stops the voice recorder and hands the resulting file to AudioAttachRunnable. The blocking steps
 * happen directly in run: an optional test delay, waiting for the note to load and stopping the
 * recorder. Dialog and attachment work is posted to fragment.mHandler instead. Each failure runs
 * the optional runnable at once and returns; on success, AudioAttachRunnable handles it.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.AppPrefs
import recorder.AudioRecorder
import java.io.File
import java.text.DateFormat
import java.util.Date

internal class AudioStopRunnable(val fragment: NewNoteFragment<*>, val runnable: Runnable?) :
    Runnable {
    override fun run() {
        if (AppPrefs.Test.CE_DELAY_STOP_RECORD.isEnabled()) {
            try {
                Thread.sleep(3000)
            } catch (ex: InterruptedException) {
                //ignore
            }
        }
        val record: File?
        try {
            fragment.awaitNoteLoaded()
            val recorder = fragment.voiceRecorder
            /**
             * The cast throws if voiceRecorder is not an AudioRecorder; like any stop failure, it
             * is caught below.
             */
            record = (recorder as AudioRecorder).stopRecording(fragment.appContext)
        } catch (e: Exception) {
            fragment.handleRecordError()
            NewNoteFragment.LOG.logError("stopRecord exception", e)
            runnable?.run()
            return
        }
        if (record == null || !record.exists()) {
            NewNoteFragment.LOG.logError("Failed to retrieve audio amr file", null)
            fragment.mHandler.post(AudioFileMissingRunnable(this))
            runnable?.run()
            return
        }
        fragment.pictureUri = Uri.fromFile(record)
        val fileSize = record.length()
        if (fileSize <= 0) {
            NewNoteFragment.LOG.logError("Audio file length is 0, aborting", null)
            fragment.mHandler.post(AudioEmptyFileRunnable(this))
            runnable?.run()
            return
        }
        NewNoteFragment.LOG.logInfo(
            "########## created new audio file=" + fragment.pictureUri, null)
        // The size is counted before the attachment exists, under the same "audio/amr" type that
        // AudioAttachRunnable uses.
        fragment.addAttachmentSize("audio/amr", fileSize)
        val title = DateFormat.getDateTimeInstance().format(Date())
        NewNoteFragment.LOG.logInfo("Setting title to: $title", null)
        // The URI is copied to a local before pictureUri is cleared, so the posted step keeps this
        // recording's URI.
        val uri = fragment.pictureUri
        fragment.pictureUri = null
        fragment.mHandler.post(AudioAttachRunnable(this, uri, title, fileSize))
    }

}
