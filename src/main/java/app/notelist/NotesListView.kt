/*
 * Receives the outcome of a note load: a failure, an empty list or the loaded notes.
 */
package app.notelist

interface NotesListView<T> {
    fun onLoadFailed()
    fun onEmptyList(position: Int)
    fun onNotesLoaded(notes: T, filterPosition: Int, position: Int)
}
