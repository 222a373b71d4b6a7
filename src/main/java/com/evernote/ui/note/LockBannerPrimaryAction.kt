package com.evernote.ui.note

/** "Refresh now" of the note lock banner: loads the note again as it is on the device now. */
internal class LockBannerPrimaryAction(private val fragment: SingleNoteFragment) : Runnable {
    override fun run() {
        fragment.reloadForLockBanner()
    }
}
