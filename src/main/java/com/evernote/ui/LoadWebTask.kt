/*
 * Starts loading a note's rendered content into the fragment's web view. onPreExecute hides the
 * reload button and inner info, shows the loading panel and resets checkBoxInterface.
 * doInBackground cancels search tasks and re-initialises keywordSearchInfo when hasExtraKey is
 * set, then builds the note content URI. onPostExecute stores that URI as pendingUrl, sets the
 * checkbox interface's note guid and loads the page.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import com.evernote.publicinterface.ProviderUris

internal class LoadWebTask(private val fragment: NoteViewFragment) : AsyncTask<Uri, Void, Uri>() {

	override fun onPreExecute() {
		super.onPreExecute()
		NoteViewFragment.LOG.logInfo("mLoadWebTask::onPreExecute()", null)
		fragment.reloadButton.visibility = View.GONE
		fragment.noteLoadingInfoInner.visibility = View.GONE
		fragment.noteLoadingInfo.visibility = View.VISIBLE
		fragment.checkBoxInterface.reset()
	}

	override fun doInBackground(vararg uris: Uri): Uri? {
		if (isCancelled) {
			return null
		}
		val uri = uris[0]
		// Any running resourceTask and infoTask are cancelled and cleared before keywordSearchInfo
		// is re-initialised with the EXTRA_KEY string.
		if (fragment.hasExtraKey) {
			if (fragment.resourceTask != null) {
				fragment.resourceTask!!.cancel(true)
				fragment.resourceTask = null
			}
			if (fragment.infoTask != null) {
				fragment.infoTask!!.cancel(true)
				fragment.infoTask = null
			}
			fragment.keywordSearchInfo.init(uri, fragment.mActivity!!.intent.getStringExtra("EXTRA_KEY"))
		}
		// Checked again after the search setup, so a cancellation during it stops before the URI
		// is built.
		if (isCancelled) {
			return null
		}
		val hasContent = !TextUtils.isEmpty(fragment.cursor!!.getContent(0))
		// Fit-to-screen is requested only when the note has images and fitToScreen is on, and
		// hasContent reflects whether the cursor's content column is non-empty.
		val fitToScreen = fragment.hasImages && fragment.fitToScreen
		val userId = fragment.account!!.userId
		// Linked notes use the LinkedNotes URI builder, others the Notes builder, with the same
		// arguments.
		return if (fragment.isLinked) {
			ProviderUris.LinkedNotes.noteContentUri(userId, fragment.getNoteGuid(), null, false, fitToScreen, hasContent)
		} else {
			ProviderUris.Notes.noteContentUri(userId, fragment.getNoteGuid(), null, false, fitToScreen, hasContent)
		}
	}

	override fun onPostExecute(noteContentUri: Uri?) {
		if (!fragment.isAttachedToActivity) {
			return
		}
		val cursor = fragment.cursor
		// A missing or closed cursor stops the load before the title is read from it.
		if (cursor == null || cursor.isClosed) {
			return
		}
		NoteViewFragment.LOG.logInfo(("mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + fragment.hasImages
				+ " title =" + cursor.getTitle(0)), null)
		fragment.pendingUrl = noteContentUri!!.toString()
		NoteViewFragment.LOG.logInfo("loadWebView()::loading=" + fragment.pendingUrl, null)
		fragment.checkBoxInterface.noteGuid = fragment.getNoteGuid()
		fragment.webView.loadUrl(fragment.pendingUrl)
	}
}
