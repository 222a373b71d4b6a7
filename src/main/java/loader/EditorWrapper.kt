package loader

import android.net.Uri
import app.editor.Editor
import com.evernote.Evernote
import java.io.File

/**
 * Loads one kind of editor page: the downloaded page of the version the resolver names, kept as
 * editor/<version>/index.html under the app's files, or a failure when there is none, so that
 * the bundled page is used.
 */
abstract class EditorWrapper(protected val editor: Editor, protected val resolver: EditorResolver) {

    protected abstract fun version(): String?

    fun load(listener: EditorLoadListener) {
        val version = version()
        val page = version?.let { File(Evernote.getEvernoteApplicationContext().filesDir, "editor/$it/index.html") }
        if (page != null && page.isFile) {
            listener.onSuccess(Uri.fromFile(page).toString())
        } else {
            listener.onFailure()
        }
    }
}

class UnoEditorWrapper(editor: Editor, resolver: EditorResolver) : EditorWrapper(editor, resolver) {
    override fun version() = resolver.unoVersion()
}

class ClassicEditorWrapper(editor: Editor, resolver: EditorResolver) : EditorWrapper(editor, resolver) {
    override fun version() = resolver.classicVersion()
}

/** The latest downloaded page, for the native editor (isNative) or the web one. */
class LatestEditorWrapper(editor: Editor, resolver: EditorResolver, val isNative: Boolean) : EditorWrapper(editor, resolver) {
    override fun version() = resolver.latestVersion()
}

class DefaultEditorWrapper(editor: Editor, resolver: EditorResolver) : EditorWrapper(editor, resolver) {
    override fun version() = resolver.defaultVersion()
}
