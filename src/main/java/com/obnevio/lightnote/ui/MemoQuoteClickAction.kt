/*
 * Opens ReferenceNoteDetailActivity for the quoted memo whose guid it receives, after logging that
 * guid.
 */
package com.obnevio.lightnote.ui

import app.util.AppUtils

class MemoQuoteClickAction(private val activity: ReferenceNoteDetailActivity): Function1<String, Unit> {
    override fun invoke(guid: String) {
        AppUtils.logInfo("LightNoteFeedsFragment onMemoQuoteClick guid is $guid ")
        ReferenceNoteDetailActivity.start(activity, guid)
    }

}
