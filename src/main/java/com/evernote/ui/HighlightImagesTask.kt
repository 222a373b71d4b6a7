/*
 * Collects, in the background, the highlight regions of images matched by keyword search into a
 * JSON array, then passes the array to the page's highlightImages JavaScript function if the
 * fragment is still attached.
 */
package com.evernote.ui

import android.os.AsyncTask
import android.text.TextUtils
import org.json.JSONArray

internal class HighlightImagesTask(private val fragment: NoteViewFragment) : AsyncTask<Void, Void, String>() {

	override fun doInBackground(vararg voids: Void): String? {
		NoteViewFragment.LOG.logInfo("highlightImages()::doInBackground", null)
		val pageIds = fragment.keywordSearchInfo.resourceHighlightableImages
		val regions = JSONArray()
		for (id in pageIds) {
			// Cancellation is checked before each image, and a cancelled run returns null, which
			// onPostExecute skips as empty.
			if (isCancelled) {
				NoteViewFragment.LOG.logInfo("highlightImages()::is canceled", null)
				return null
			}
			val region = fragment.keywordSearchInfo.getHighlightedRegion(id)
			// Images with no region are left out, so no matches yields "[]", which is still sent
			// to the page.
			if (region != null) {
				regions.put(region)
			}
		}
		return regions.toString()
	}

	override fun onPostExecute(jsonArrayOfRegions: String?) {
		if (!fragment.isAttachedToActivity) {
			return
		}
		NoteViewFragment.LOG.logInfo("highlightImages()::onPostExecute()=$jsonArrayOfRegions", null)
		if (!TextUtils.isEmpty(jsonArrayOfRegions)) {
			fragment.webView.loadUrl("javascript:highlightImages($jsonArrayOfRegions);")
		}
	}
}
