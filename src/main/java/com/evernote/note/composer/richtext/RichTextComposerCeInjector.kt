/*
 * Each function writes one dependency field of the given composer and returns. None reads another
 * field, so they can run in any order, and a second call replaces the value set before.
 */
package com.evernote.note.composer.richtext

import app.editor.EditorManager
import app.template.endpoint.TemplateEndpoints
import com.evernote.android.ce.event.CeJavascriptEventParser

/**
 * Sets the composer's injected fields, one per dependency.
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
