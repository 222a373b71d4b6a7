package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.javascript.CeCommand
import com.obnevio.mindmap.MindMapFragment

/**
 * Handles [SetupDoneCeEvent] / [ContentLoadedCeEvent]: sends the
 * CREATE_TEMPLATE command, resets mind-map editor state and marks the
 * fragment's editor as ready.
 */
class SetupDoneEventHandler : CeEventHandler {

    /**
     * Setup-done and content-loaded events run the same sequence, so it can run once for each.
     */
    override fun matches(event: CeEvent): Boolean =
        event is SetupDoneCeEvent || event is ContentLoadedCeEvent

    override fun handle(event: CeEvent, context: CeEventContext) {
        // 1. Ask the composer to create the template; the callback tracks the enabled state.
        val composer = context.composer
        if (composer != null) {
            // Without a composer the template command is skipped, but the steps below still run
            // and the fragment is marked ready.
            composer.queryCommandEnabled(
                CeCommand.Request(CeCommand.Command.CREATE_TEMPLATE),
                true,
                EnabledStateConsumer(context)
            )
        }

        // 2. Reset mind-map editor state if the fragment is a mind-map fragment.
        val fragment = context.fragment
        if (fragment is MindMapFragment) {
            fragment.resetEditorState()
        }

        // 3. Mark the fragment's editor as ready.
        val noteFragment = context.fragment
        // A mind-map fragment reset above is marked ready too.
        noteFragment?.setRichTextReady(true)
    }
}
