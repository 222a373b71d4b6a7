/*
 * Looks up the MIME type of a long-pressed item off the main thread. If the fragment is still
 * attached with lifecycleState at least 2, it stores the type in mediaMime and opens the
 * long-click context menu on the web view.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import com.obnevio.lightnote.R

internal class HandleLongClickTask constructor(private val fragment: NoteViewFragment) : AsyncTask<String, Void, String>() {

	override fun doInBackground(vararg params: String): String? {
		val uri = Uri.parse(params[0])
		NoteViewFragment.LOG.logInfo("handleLongClick()::doInBackground uri=$uri", null)

		var mime: String? = ""
		try {
			mime = fragment.mActivity!!.contentResolver.getType(uri)
		} catch (e: Exception) {
			NoteViewFragment.LOG.logError("Exception while trying to get mime type of clicked item", e)
			// On failure mime becomes "" rather than null.
			mime = ""
		}

		return mime
	}

	override fun onPostExecute(mime: String?) {
		if (fragment.isAttachedToActivity && fragment.lifecycleState >= 2) {
			fragment.mediaMime = mime
			fragment.contextMenuId = R.menu.note_long_click_context
			fragment.mActivity!!.closeContextMenu()
			// Registering, opening and then unregistering shows the menu once without leaving the
			// web view registered.
			fragment.registerForContextMenu(fragment.webView!!)
			fragment.mActivity!!.openContextMenu(fragment.webView)
			fragment.unregisterForContextMenu(fragment.webView!!)
		}
	}
}
