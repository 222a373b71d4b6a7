/*
 * Logs the guid and opens the reference-note detail screen for it.
 */
package com.obnevio.lightnote.ui

import app.util.AppUtils

internal class MemoFeedsQuoteOpenHandler(private val fragment: MemoFeedsFragment) : (String) -> Unit {

    override fun invoke(guid: String) {
        AppUtils.logInfo("LightNoteFeedsFragment onMemoQuoteClick guid is $guid ")
        ReferenceNoteDetailActivity.start(fragment.hostActivity, guid)
    }
}
