/*
 * Inserts HTML into an existing note as an Rx source. On subscribe it reads the note's ENML from
 * disk, splices insertedHtml right after the opening en-note tag, and saves the result through a
 * DraftNoteEditor. The editor's NoteDraftCallback writes that content and signals the emitter once
 * saving finishes. The loader passes itself to the callback so that noteGuid can be read there. If
 * the ENML cannot be read, the emitter receives an error instead.
 */
package com.obnevio.clipper

import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftNoteEditor
import com.evernote.util.Global
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jetbrains.anko.error

internal class NoteDraftLoader(internal val noteGuid: String, internal val insertedHtml: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val logger = ClipperLogTag
        val guid = noteGuid
        // Null here means reading the file threw an exception.
        val enml = getEnml(logger, guid)

        val guidTag = ClipperLogTag.loggerTag
        if (Log.isLoggable(guidTag, Log.INFO)) {
            Log.i(guidTag, "noteGuid\n${noteGuid}")
        }
        val enmlTag = ClipperLogTag.loggerTag
        if (Log.isLoggable(enmlTag, Log.INFO)) {
            Log.i(enmlTag, "noteENML\n${enml}")
        }

        // When the ENML cannot be read, the emitter receives an error.
        if (enml != null) {
            val tag = ClipperLogTag.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "noteENML\n${enml}")
            }
            // insert the html right after the opening <en-note> tag
            val enNoteRegex = Regex("<en-note(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
            val enNoteTag = enNoteRegex.find(enml)
            val draftEnml = if (enNoteTag != null) {
                // escapeReplacement keeps any $ or backslash in the HTML literal. For example,
                // with the ENML <en-note style="x"><div>a</div></en-note> and the HTML <p>b</p>,
                // the result is <en-note style="x"><p>b</p><div>a</div></en-note>. Without an
                // en-note tag, the ENML is saved unchanged.
                enNoteRegex.replaceFirst(enml, Regex.escapeReplacement(enNoteTag.value + insertedHtml))
            } else enml
            val isLinked = Global.defaultAccount().uiHelper.isLinkedNote(noteGuid)
            val notebookGuid = Global.defaultAccount().uiHelper.getNotebookGuidForNote(noteGuid)
            val userId = Global.defaultAccount().uiHelper.getAccountIdForNote(noteGuid, isLinked)
            val callback = NoteDraftCallback(isLinked, draftEnml, this@NoteDraftLoader, emitter)
            val editor = DraftNoteEditor(Evernote.getEvernoteApplicationContext(),
                    noteGuid, notebookGuid, isLinked, callback,
                    Global.defaultAccount(), userId)

            editor.save()
        } else {
            emitter.onError(IllegalStateException("Unable to read ENML for note $noteGuid"))
        }
    }

    /**
     * Reads the whole stream in chunks of 1024 characters. On any exception it logs the error and
     * returns null. Closing the reader in finally also closes the underlying stream.
     */
    private fun getEnml(logger: ClipperLogTag, guid: String): String? {
        val isLinked = Global.defaultAccount().uiHelper.isLinkedNote(guid)
        var stream: InputStream? = null
        var reader: BufferedReader? = null
        return try {
            stream = Global.defaultAccount().fileHelper.openEnmlStream(guid, isLinked)
            reader = BufferedReader(InputStreamReader(stream))

            val builder = StringBuilder()
            val buffer = CharArray(1024)
            var len: Int
            while (true) {
                len = reader.read(buffer)
                if (len != -1) {
                    builder.append(buffer, 0, len)
                } else {
                    break
                }
            }
            builder.toString()
        } catch (e: Exception) {
            logger.error("getEnml failed", e)
            null
        } finally {
            reader?.close()
        }
    }
}
