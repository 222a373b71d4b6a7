/*
 * Turns a clicked note link into a URI for the note activity. doInBackground takes the fourth path
 * segment, looks up its notebook guid by the fragment's linked flag, and on failure tries the
 * opposite lookup, building the URI with LinkUtils.noteUri. If neither lookup finds a guid, the
 * input URI is returned. onPostExecute clears the loading state set in onPreExecute and starts the
 * note activity with the result.
 */
package com.evernote.ui

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import intents.NoteListIntents
import space.link.LinkUtils

internal class ResolveUriTask(private val fragment: NoteViewFragment) : AsyncTask<Uri, Void, Uri>() {

	override fun onPreExecute() {
		if (fragment.isAttachedToActivity) {
			fragment.setLoading(true)
		}
	}

	override fun doInBackground(vararg uris: Uri): Uri? {
		// With no argument the result is null, and onPostExecute then starts the activity with
		// null data.
		val uri = if (uris != null && uris.size > 0) uris[0] else null
		if (uri == null) {
			return null
		}

		val pathSegments = uri.pathSegments

		val isLinked = fragment.isLinked

		var ownerNameOrId1: String? = null
		var ownerNameOrId2: String? = null

		try {
			// A path with fewer than four segments throws here, so the second attempt runs with
			// ownerNameOrId1 still null.
			ownerNameOrId1 = pathSegments[3]

			ownerNameOrId2 = if (isLinked) fragment.account!!.uiHelper.getLinkedNotebookGuid(ownerNameOrId1) else fragment.account!!.uiHelper.getNotebookGuid(ownerNameOrId1, false)

			if (!TextUtils.isEmpty(ownerNameOrId2)) {
				// The guid is passed only when it came from getLinkedNotebookGuid; a personal
				// notebook match passes null.
				val id = if (isLinked) ownerNameOrId2 else null
				return LinkUtils.noteUri(fragment.account, ownerNameOrId1, id)
			}

		} catch (ignored: Exception) {
		}

		// Retry with the opposite lookup in case the linked flag does not match the note
		try {
			ownerNameOrId2 = if (isLinked) fragment.account!!.uiHelper.getNotebookGuid(ownerNameOrId1, false) else fragment.account!!.uiHelper.getLinkedNotebookGuid(ownerNameOrId1)

			if (!TextUtils.isEmpty(ownerNameOrId2)) {
				// Mirrors the first attempt: only a guid found by getLinkedNotebookGuid is passed
				// on.
				val id = if (isLinked) null else ownerNameOrId2
				return LinkUtils.noteUri(fragment.account, ownerNameOrId1, id)
			}
		} catch (ignored: Exception) {
		}

		// When neither lookup yields a guid, the original URI is opened unchanged.
		return uri
	}

	override fun onPostExecute(clickedUri: Uri?) {
		if (!fragment.isAttachedToActivity) {
			return
		}

		fragment.setLoading(false)
		val clickedIntent = Intent()
		clickedIntent.setClass(fragment.mActivity!!.applicationContext, NoteListIntents.noteActivityClass())
				.data = clickedUri
		fragment.startActivity(clickedIntent)
	}
}
