/*
 * Exposes a log method to JavaScript in the note web view that writes each message to the note
 * view's debug log.
 */
package com.evernote.ui

import android.webkit.JavascriptInterface
import com.evernote.ui.helper.JavascriptBridge

internal class NoteViewJavascriptBridge(fragment: NoteViewFragment) : JavascriptBridge() {

	@JavascriptInterface
	fun log(message: String?) {
		NoteViewFragment.LOG.logDebug(message, null)
	}
}
