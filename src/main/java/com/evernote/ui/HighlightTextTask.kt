/*
 * Reads the highlightable keywords off the main thread and calls the page's highlight function
 * with them as a quoted JavaScript string.
 */
package com.evernote.ui

import android.os.AsyncTask
import org.json.JSONObject

internal class HighlightTextTask(private val fragment: NoteViewFragment) : AsyncTask<Void, Void, String>() {

	override fun doInBackground(vararg voids: Void): String? {
		NoteViewFragment.LOG.logInfo("highlightText()::doInBackground", null)
		return fragment.keywordSearchInfo.highlightableKeywords
	}

	override fun onPostExecute(keywordsArray: String?) {
		if (!fragment.isAttachedToActivity) {
			return
		}
		NoteViewFragment.LOG.logInfo("highlightText()::onPostExecute=$keywordsArray", null)
		// A null result becomes the text "null" through toString before quoting.
		fragment.webView.loadUrl("javascript:highlight(${toJsStringLiteral(keywordsArray.toString())});")
	}

	private fun toJsStringLiteral(value: String): String {
		return JSONObject.quote(value).replace("%", "\\u0025")
	}
}
