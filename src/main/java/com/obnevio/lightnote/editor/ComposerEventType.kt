/*
 * Defines a JavaScript command type that passes its name and id to JavascriptCommandBase; the
 * companion exposes JavascriptCommand's shared counter to Java as a static getter.
 */
package com.obnevio.lightnote.editor

import com.evernote.note.composer.richtext.javascript.JavascriptCommand
import com.evernote.note.composer.richtext.javascript.JavascriptCommandBase
import java.util.concurrent.atomic.AtomicInteger

class ComposerEventType(editorCommand: EditorCommand, name: String, id: Int) : JavascriptCommandBase(name, id) {
    companion object {
        @JvmStatic
        fun getCounter(): AtomicInteger {
            return JavascriptCommand.counter
        }
    }
}
