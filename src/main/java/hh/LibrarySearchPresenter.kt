package hh

/** Runs a library search for the screen. */
interface LibrarySearchPresenter {
    fun search(keyword: String)
}
