package notes

/** Which notes the editor's size limit leaves alone. */
object NoteChecks {

    /** A note with no guid yet has nothing saved to be held against the limit. */
    @JvmStatic
    fun isExempt(noteGuid: String?): Boolean = noteGuid.isNullOrEmpty()
}
