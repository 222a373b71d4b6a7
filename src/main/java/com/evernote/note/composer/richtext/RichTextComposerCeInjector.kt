package com.evernote.note.composer.richtext

import app.editor.EditorManager
import app.template.endpoint.TemplateEndpoints
import com.evernote.android.ce.event.CeJavascriptEventParser

/**
 * Field injectors for RichTextComposerCe, in the form Dagger generates.
 */
object RichTextComposerCeInjector {
    @JvmStatic
    fun injectEndpoints(composer: RichTextComposerCe, endpoints: TemplateEndpoints) {
        composer.serviceConfig = endpoints
    }

    @JvmStatic
    fun injectEventParser(composer: RichTextComposerCe, parser: CeJavascriptEventParser) {
        composer.eventParser = parser
    }

    @JvmStatic
    fun injectEditorManager(composer: RichTextComposerCe, editorManager: EditorManager) {
        composer.editorManager = editorManager
    }
}
