/*
 * Classifies a tapped item in the note view off the main thread and routes it. doInBackground
 * queries the note provider's ink_signature column, and a non-empty value returns the marker
 * "ink"; otherwise it returns the content resolver's MIME type for the URI. onPostExecute stores
 * the value in mediaMime and then opens the media context menu or the gallery for images, shows a
 * toast and tracks an event for ink, and hands anything else to handleUrl.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R

internal class HandleClickTask constructor(private val fragment: NoteViewFragment) : AsyncTask<String, Void, String>() {

	override fun doInBackground(vararg uriStrings: String): String? {
		val uri = Uri.parse(uriStrings[0])
		NoteViewFragment.LOG.logInfo("handleClick()::doInBackground uri=$uri", null)

		val account = fragment.mActivity!!.account
		// The signature is looked up on the URI with "/data" removed, while the MIME type below
		// uses the URI as given.
		val textNoteUri = Uri.parse(uri.toString().replace("/data", ""))
		var hasSignature = false
		val cursor = account.noteProvider.query(textNoteUri, arrayOf("ink_signature"), null, null, null)
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					hasSignature = !TextUtils.isEmpty(cursor.getString(0))
				}
			}
		} finally {
			cursor?.close()
		}

		if (hasSignature) {
			return "ink"
		}

		// If getType throws, mime stays "", which is not null and matches no branch, so the click
		// reaches handleUrl.
		var mime: String? = ""
		try {
			mime = fragment.mActivity!!.contentResolver.getType(uri)
		} catch (e: Exception) {
			NoteViewFragment.LOG.logError("Exception while trying to get mime type of clicked item", e)
		}

		return mime
	}

	override fun onPostExecute(mime: String?) {
		NoteViewFragment.LOG.logInfo("onPostExecute() mime=$mime", null)
		if (fragment.isAttachedToActivity && fragment.lifecycleState >= 2) {
			fragment.mediaMime = mime
			if (mime != null) {
				if (mime.startsWith("image")) {
					// With a target URI, the web view is registered for a context menu only long
					// enough to open it, then unregistered right after.
					if (fragment.mediaTargetUri != null) {
						NoteViewFragment.LOG.logInfo("mHandleClickTask()::onPostExecute() mime=$mime", null)
						fragment.mActivity!!.closeContextMenu()
						fragment.contextMenuId = R.menu.note_media_click_context
						fragment.registerForContextMenu(fragment.webView!!)
						fragment.mActivity!!.openContextMenu(fragment.webView)
						fragment.unregisterForContextMenu(fragment.webView!!)
					} else {
						// Without a target URI, the image opens in the gallery at imagePosition.
						fragment.openGallery(fragment.mediaResourceUri, fragment.imagePosition)
					}

				} else if ("ink" == mime) {
					// show toast
					ToastUtils.showToastWithGravity(R.string.fd_ink_page_edit_dlg_title, Toast.LENGTH_LONG, Gravity.CENTER)

					AnalyticsTracker.trackEvent("tour", "ink", "note_view_tap", 0L)
				} else {
					fragment.handleUrl(fragment.mediaResourceUri)
				}
			} else {
				fragment.handleUrl(fragment.mediaResourceUri)
			}
		}
	}
}
