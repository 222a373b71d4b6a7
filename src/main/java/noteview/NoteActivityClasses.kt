package noteview

import com.evernote.note.composer.NewNoteActivity

/** The activity that opens a stored note. */
object NoteActivityClasses {

    @JvmStatic
    fun getNoteActivityClass(): Class<*> = NewNoteActivity::class.java
}
