/*
 * Logs each quote emission and hands it to the feeds fragment; any value that is not a
 * MemoRelation, null included, throws at the cast.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.evernote.android.room.entity.MemoRelation
import app.util.AppUtils

class QuoteObserver(private val context:MemoFeedsFragment): Observer<Any> {
    override fun onChanged(value: Any?) {
        val quoteNote = value as MemoRelation
        AppUtils.logInfo("LightNoteFeedsFragment notifyQuote")
        context.notifyQuote(quoteNote)
    }
}
