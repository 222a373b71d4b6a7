/*
 * Lists kinds of note data, each paired with a fixed string value.
 */
package note.data

internal enum class NoteDataKind(val value: String) {

    APP_DATA("a_data"),
    CLASSIFICATION_DATA("c_data"),
    PUBLIC_NOTE_URI("public_note_uri");

    companion object {
        private val lookup = values().associateBy(NoteDataKind::value)
    }

}
