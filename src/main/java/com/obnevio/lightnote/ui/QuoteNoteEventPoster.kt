/*
 * Stateless singleton that wraps a quoted memo relation in a QUOTE_MEMO event and posts it to the
 * default EventBus, so any subscriber registered there receives it.
 */
package com.obnevio.lightnote.ui

import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.util.MemoEventBean
import com.obnevio.lightnote.util.MemoOperateType
import org.greenrobot.eventbus.EventBus

object QuoteNoteEventPoster : Function1<MemoRelation, Unit> {
    override fun invoke(quoteNote: MemoRelation) {
        val memoEventBean = MemoEventBean(MemoOperateType.QUOTE_MEMO, quoteNote)
        EventBus.getDefault().post(memoEventBean)
    }
}
