package loader

/** Receives the page to open in the editor's web view; null or empty means its bundled page. */
interface EditorUrlCallback {
    fun onUrlReady(s: String?)
}
