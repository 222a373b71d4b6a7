/*
 * Save-request hooks for a draft editor. They tag the draft as clipper content and fix the save
 * mode at 1. They write the prepared ENML to content.enml in the note's directory and return that
 * file's URI. When saving finishes, they forward genGuids to the Rx emitter and complete it.
 */
package com.obnevio.clipper

import android.net.Uri
import app.note.Note
import com.evernote.note.composer.draft.DraftMeta
import com.evernote.util.FileUtils
import com.evernote.util.Global
import content.ContentClasses
import request.AbstractSaveRequest
import java.io.File
import io.reactivex.ObservableEmitter

class NoteDraftCallback internal constructor(private val isLinked: Boolean, private val enml: String, private val loader: NoteDraftLoader, private val emitter: ObservableEmitter<Boolean>
) : AbstractSaveRequest() {
    override fun getSaveMode(draftNote: Note?): Int {
        return 1
    }

    override fun getMetaInfo(draftNote: DraftMeta?) {
        draftNote?.setContentClass(ContentClasses.CLIPPER)
    }

    override fun onSaveFinish(prevGuid: String?, currGuid: String?, genGuids: Boolean) {
        // The value emitted is genGuids, not a success flag.
        emitter.onNext(genGuids)
        emitter.onComplete()
    }

    override fun getNoteContentUri(): Uri {
        val enmlPath = Global.defaultAccount().fileHelper.getNotePath(loader.noteGuid, isLinked, true)
        val path = "$enmlPath/content.enml"
        val contentFile = File(path)
        FileUtils.writeToFile(contentFile.absolutePath, enml)
        return android.net.Uri.fromFile(contentFile)
    }
}
