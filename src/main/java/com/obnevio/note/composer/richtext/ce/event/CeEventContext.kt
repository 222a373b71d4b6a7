package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.Account
import com.evernote.note.composer.AttachmentList
import com.evernote.note.composer.richtext.javascript.CeJavascriptBridge
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.FlagProvider
import app.editor.Editor
import app.wave.ComposerBridge
import app.wave.WaveDataQueue

/**
 * Holder of the runtime dependencies that [CeEventHandler]s need.
 *
 * [editor] is required but not kept.
 */
class CeEventContext(
    val composerBridge: ComposerBridge?,
    editor: Editor,
    val account: Account,
    val fragment: CeNoteFragment?,
    val context: Context?,
    val jsEventParser: CeJavascriptEventParser?,
    val handler: Handler?,
    val composerListener: CeEventHost?,
    val notificationPipeline: ActionNotificationPipeline?,
    val resourceCache: AttachmentList,
    val audioDataManager: WaveDataQueue
) {
    /** Composer that receives commands; set after construction. */
    var composer: CeJavascriptBridge? = null

    /** Host callbacks reachable from handlers; set after construction. */
    var noteHost: FlagProvider? = null

    /** Last enabled state reported to [EnabledStateConsumer]. */
    var isEnabled: Boolean = false
}
