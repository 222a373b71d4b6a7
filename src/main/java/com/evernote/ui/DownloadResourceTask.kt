/*
 * Fetches a note attachment in the background and then decides on the main thread how to open it.
 * onPreExecute shows dialog 301. doInBackground builds the resource URI from the clicked URI's
 * hash, opens it read-only and collects a file name, URI and size into a NoteLoadResult.
 * onPostExecute removes the dialog and then reports an error, plays audio, offers a
 * play-or-download choice, or passes the resource to handleAttachmentDownload. A null action plays
 * audio directly, and a non-null action shows the choice dialog instead.
 */
package com.evernote.ui

import android.app.AlertDialog
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import com.evernote.publicinterface.ProviderUris
import com.evernote.ui.helper.AttachmentQueries
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.FileUtils
import com.evernote.util.MimeTypeUtil
import com.obnevio.lightnote.R
import java.io.IOException

internal open class DownloadResourceTask constructor(private val fragment: NoteViewFragment, private val action: String?) : AsyncTask<Uri, Void, NoteViewFragment.NoteLoadResult>() {

	override fun onPreExecute() {
		fragment.showDialog(301)
		super.onPreExecute()
	}

	override fun doInBackground(vararg uris: Uri): NoteViewFragment.NoteLoadResult? {
		val returnValue = NoteViewFragment.NoteLoadResult()
		var pfd: ParcelFileDescriptor? = null
		try {
			// Every "/data" in the URI string is removed wherever it occurs, so a clicked URI
			// ending in "/data" is hashed by its parent path.
			val arg = Uri.parse(uris[0].toString().replace("/data", ""))
			val resUri = ProviderUris.ResourceUris.noteResourceUri(fragment.account!!.userId,
					fragment.isLinked,
					fragment.getNoteGuid(),
					AttachmentQueries.getHash(fragment.account, arg))
			// The descriptor only confirms that the resource opens for reading; the finally block
			// closes it whether the method returns the result or falls through.
			pfd = fragment.mActivity!!.getContentResolver().openFileDescriptor(resUri, "r")

			if (pfd != null) {
				// mimeType receives the attachment's file name, which onPostExecute uses as a
				// display label, while the real type is read from the URI later.
				returnValue.mimeType = AttachmentQueries.getFileName(fragment.mActivity!!.account, resUri)
				returnValue.uri = resUri
				returnValue.size = FileUtils.getFileSize(fragment.mActivity!!.applicationContext, resUri)
				return returnValue
			}
		} catch (e: Exception) {
			NoteViewFragment.LOG.logError("Error downloading::" + uris[0].toString() + e.toString(), e)
		} finally {
			if (pfd != null) {
				try {
					pfd.close()
				} catch (e: IOException) {
					e.printStackTrace()
				}

			}
		}
		// Reached when the descriptor is null or any step throws; onPostExecute treats null as a
		// failed load.
		return null
	}

	override fun onPostExecute(result: NoteViewFragment.NoteLoadResult?) {
		// Results are ignored once the fragment is detached or its lifecycleState is below 2, so
		// dialog 301 stays in those cases.
		if (fragment.isAttachedToActivity && fragment.lifecycleState >= 2) {
			fragment.removeDialog(301)
			var overridingUri = if (result == null) null else result.uri
			if (overridingUri == null) {
				// A missing result picks its message by network state: unreachable network, or
				// otherwise the generic load error.
				fragment.betterShowDialog(302, if (NetworkUtils.isNetworkUnreachable(fragment.mActivity)) R.string.network_is_unreachable else R.string.note_load_error_msg)
			} else {
				val mime = result!!.mimeType
				try {
					overridingUri = overridingUri!!
					val overridingMime = MimeTypeUtil.getMimeTypeFromUri(overridingUri, fragment.mActivity!!.applicationContext)
					fragment.resourceMimeType = overridingMime
					NoteViewFragment.LOG.logInfo("downloadRes/onPostExecute - overloading uri: " +
							overridingUri + ", mime: " + overridingMime + ", action: " +
							action, null)
					if (overridingMime.startsWith("audio/")) {
						// With no action, audio plays inline; if playAudio returns false, control
						// falls through to handleAttachmentDownload below.
						if (action == null && fragment.playAudio(overridingUri)) {
							return
						} else if (action != null) {
							val OPTIONS: Array<CharSequence> = arrayOf(fragment.mActivity!!.resources.getString(R.string.play), fragment.mActivity!!.resources.getString(R.string.download))

							// The title shows the file name plus the formatted size only when size
							// is positive; a size of 0 gives the name alone.
							val message = if (result.size > 0) {
								mime + " (" + NetworkUtils.formatFileSize(result.size) + ")"
							} else {
								mime
							}
							val dialog = AlertDialog.Builder(fragment.mActivity)
							dialog.setTitle(message)
							// Item 0 plays the audio and falls back to handleAttachmentDownload if
							// playback fails; item 1 saves the attachment with this note's
							// account, guid and linked state.
							dialog.setItems(OPTIONS) { _, which ->
								if (which == 0) {
									if (!fragment.playAudio(overridingUri)) {
										val uri = overridingUri
										if (uri != null) {
											fragment.handleAttachmentDownload(uri, overridingMime, mime)
										}
									}
								} else if (which == 1) {
									val uri = overridingUri
									if (uri != null) {
										fragment.saveAttachment(fragment.account!!, uri.toString(),
												fragment.getNoteGuid(), fragment.isLinked)
									}
								}
							}
							dialog.create().show()
							return
						}
					}

					fragment.handleAttachmentDownload(overridingUri, overridingMime, mime)
				} catch (e: Exception) {
					// Any exception while resolving the type or opening the resource shows dialog
					// 311 and is logged rather than thrown.
					fragment.betterShowDialog(311)
					NoteViewFragment.LOG.logInfo("downloadRes/onPostExecute - failed to open note resource: ", e)
				}

			}
		}
	}
}
