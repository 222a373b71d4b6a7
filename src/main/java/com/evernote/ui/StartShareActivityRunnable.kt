/*
 * Once the draft is saved, dismisses the dialog and opens the share intent, but only while the
 * fragment is still attached.
 */
package com.evernote.ui

internal class StartShareActivityRunnable(private val callback: WorkChatShareDraftCallback): Runnable {
    override fun run() {
        if(callback.shareClick.fragment.isAttachedToActivity){
            callback.shareClick.fragment.removeProgressDialog()
            callback.shareClick.fragment.startActivity(callback.intent)
        }
    }
}
