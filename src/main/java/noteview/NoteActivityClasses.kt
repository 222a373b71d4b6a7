package noteview

import com.evernote.note.composer.NoteActivity

/** The activity that opens a stored note. */
object NoteActivityClasses {

    @JvmStatic
    fun getNoteActivityClass(): Class<*> = NoteActivity::class.java
}
