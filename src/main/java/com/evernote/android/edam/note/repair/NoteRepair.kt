package com.evernote.android.edam.note.repair

import com.evernote.client.Account
import java.io.File

/**
 * Makes a stored note's content ENML again when it is not, through EnmlValidator.
 */
object NoteRepair {

    /** Repairs the note's content file in place; a valid or missing file is left as it is. */
    @JvmStatic
    fun repairNote(account: Account, guid: String, isLinked: Boolean) {
        val enml = File(account.fileHelper.getEnmlPath(guid, isLinked, false, false))
        if (!enml.isFile || EnmlValidator.validate(enml, true)) {
            return
        }
        val repaired = File(enml.path + ".repair")
        enml.inputStream().buffered().use { input ->
            repaired.outputStream().buffered().use { output -> EnmlValidator.repair(input, output, EnmlValidator.defaultRules()) }
        }
        if (EnmlValidator.validate(repaired, true)) {
            repaired.renameTo(enml)
        } else {
            repaired.delete()
        }
    }
}
