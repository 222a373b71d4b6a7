/*
 * Opens links from mind map nodes and manages the one link-action bottom dialog that may be
 * tracked at a time. ShowLinkMenuTask creates a LinkClickMenu, registers it with setLinkMenu and
 * shows it. The menu's buttons either open the link through openLink, run OpenLinkTask to edit it,
 * or send an unlink command to the composer, and every click then posts DismissLinkMenuTask.
 * currentLinkMenu is the shared state: it is read and cleared by DismissLinkMenuTask, which always
 * runs through MainThreadDispatcher. Failures are caught and passed to log, which writes nothing
 * in release builds.
 */
package com.obnevio.mindmap.link

import com.evernote.util.Global
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.javascript.CeCommand
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.lightnote.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import dispatch.MainThreadDispatcher
import logging.Logger
import android.util.Log

object MindMapLinkManager {
    /**
     * Replaced by setLinkMenu and set back to null only by DismissLinkMenuTask.
     */
    private var currentLinkMenu: LinkClickMenu? = null

    /**
     * Only an exact "note" type counts as a note link; every other type is treated as a URL.
     */
    fun isNoteType(event: OpenNodeLinkEvent): Boolean {
        return event.type == "note"
    }

    private fun isWebUrl(url: String?): Boolean {
        return url != null && (url.startsWith("https://") || url.startsWith("http://"))
    }

    private fun isEverhubNoteUrl(url: String?): Boolean {
        // A null url gives false, because the null-safe contains result is compared with true.
        return isWebUrl(url) && url?.contains("obnevio.com/everhub/note/") == true
    }

    fun dismissLinkMenu() {
        // Posted rather than run inline, so the dialog is touched on the main thread whichever
        // thread calls this.
        MainThreadDispatcher.post(DismissLinkMenuTask)
    }

    object DismissLinkMenuTask : Runnable {
        /**
         * The reference is cleared only when the menu is showing, so a registered menu that was
         * never shown stays registered.
         */
        override fun run() {
            runCatching {
                if (currentLinkMenu?.isShowing == true) {
                    currentLinkMenu?.dismiss()
                    currentLinkMenu = null
                }
            }.onFailure {
                // On failure the reference is dropped anyway, so the next dismiss does not reach
                // the same dialog again.
                currentLinkMenu = null
                log(it, "dismissShowingLinkMenu error")
            }
        }
    }

    fun openLink(
        fragment: CeNoteFragment?,
        event: OpenNodeLinkEvent?,
        composer: RichTextComposerCe?
    ) {
        // requireActivity throws when the fragment is detached, and runCatching catches that; a
        // null fragment skips everything, including analytics.
        runCatching {
            fragment?.requireActivity()?.runOnUiThread {
                event?.let {
                    // Links that are neither notes nor web URLs get an http scheme
                    val url = (if (!isNoteType(it) && !isWebUrl(it.url)) {
                        "http://"
                    } else {
                        ""
                    }) + it.url

                    // Everhub note URLs are not passed to the composer, but they are still counted
                    // by the analytics call below.
                    if (!isEverhubNoteUrl(url)) {
                        // normalizeScheme lowercases the scheme part of the parsed Uri.
                        composer?.openLink(
                            Uri.parse(url).normalizeScheme(),
                            false
                        )
                    }
                    MindMapAnalytics.trackLinkOpened(fragment.isInEditMode(), isNoteType(it), fragment.getNoteGuid())
                }
            }
        }.onFailure {
            log(it, "openLink error")
        }
    }

    /**
     * setEvent must be called before a button is tapped; with a null event, quick preview opens
     * nothing.
     */
    class LinkClickMenu(
        private val fragment: CeNoteFragment,
        private val composer: RichTextComposerCe?
    ) : Dialog(fragment.requireContext(), R.style.SuperNoteFontStyleBottomDialog),
        View.OnClickListener {

        private var event: OpenNodeLinkEvent? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_mind_map_link_click_menu)
            // The window fills the screen with a half-transparent background, and the content sits
            // at the bottom.
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                attributes = attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
            // tv_cancel has no branch in onClick, so tapping it only reaches the dismissal at the
            // end.
            findViewById<TextView>(R.id.tv_quick_preview).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_edit_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_delete_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        }

        fun setEvent(event: OpenNodeLinkEvent?) {
            this.event = event
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_quick_preview -> {
                    openLink(fragment, event, composer)
                }
                R.id.tv_edit_link -> {
                    fragment.let {
                        // runOnUiThread runs OpenLinkTask at once when already on the UI thread,
                        // and posts it otherwise.
                        it.requireActivity().runOnUiThread(
                            OpenLinkTask(it, composer, event, null)
                        )
                    }
                }
                R.id.tv_delete_link -> {
                    // The fragment is told the content changed right after the request is sent,
                    // even when composer is null and nothing was sent.
                    composer?.sendCommand(CeCommand.Request(CeCommand.Command.MIND_MAP_UNLINK))
                    fragment.onContentChanged()
                }
            }
            // Every button, including unknown ids, ends by posting the dismissal, which runs after
            // this handler returns.
            MainThreadDispatcher.post(DismissLinkMenuTask)
        }
    }

    fun setLinkMenu(value: LinkClickMenu?) {
        currentLinkMenu = value
    }

    fun getLinkMenu(): LinkClickMenu? {
        return currentLinkMenu
    }
}

/**
 * Writes warnings with stack traces, but only in non-release builds and only when WARN is
 * loggable.
 */
internal fun log(e: Throwable, msg: String) {
    if (!Global.features().isReleaseBuild()) {
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, e, "mind map log :$msg")
        }
    }
}
