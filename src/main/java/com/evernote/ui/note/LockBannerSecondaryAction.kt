package com.evernote.ui.note

/** "Later" of the note lock banner: the banner stays away for this note until the screen is left. */
internal class LockBannerSecondaryAction(private val fragment: SingleNoteFragment) : Runnable {
    override fun run() {
        fragment.lockState.updateLaterDismissed = true
    }
}
