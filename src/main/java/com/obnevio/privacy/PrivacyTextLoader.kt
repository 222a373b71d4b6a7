/*
 * Background callable that reads the raw terms resource for SERVICE_TYPE, or the privacy resource
 * for any other type, and parses it as HTML.
 */
package com.obnevio.privacy

import android.text.Html
import android.text.Spanned
import com.evernote.util.ErrorReporter
import com.evernote.util.FileUtils
import com.obnevio.lightnote.R
import java.util.concurrent.Callable

internal class PrivacyTextLoader(private val activity: PrivacyActivity, private val type: Int): Callable<Spanned> {

    override fun call(): Spanned? {
        val text = FileUtils.readRawResource(
            activity,
            if (type == PrivacyActivity.SERVICE_TYPE) R.raw.legal_tos else R.raw.privacy
        ).toString()
        val version = ErrorReporter.version
        // Flag 0 selects the legacy HTML parsing mode.
        return Html.fromHtml(text, 0)
    }
}
