package com.obnevio.lightnote.util

import android.content.Context
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.bean.UserStats

/**
 * Helpers for the memo cards: what kind of memo a card shows, the text of a quoted memo, and
 * whether a card's text runs past its lines.
 */
object ImageLoadUtils {

    /** A voice memo is one whose first resource is audio. */
    @JvmStatic
    fun isVoiceMemo(relation: MemoRelation): Boolean =
        relation.resources?.firstOrNull()?.mime?.startsWith("audio") == true

    @JvmStatic
    fun isAudioMemo(relation: MemoRelation): Boolean = isVoiceMemo(relation)

    /** The quoted memo's text as a card shows it: its words, or a voice memo's transcript. */
    @JvmStatic
    fun buildQuoteText(quote: MemoRelation, context: Context): CharSequence? {
        if (isVoiceMemo(quote)) {
            return quote.resources?.firstOrNull()?.voiceText
        }
        val html = quote.memo.summary?.takeIf { it.isNotEmpty() } ?: quote.memo.content ?: return null
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT).toString().trim()
    }

    @JvmStatic
    fun isValidIndex(index: Int): Boolean = index >= 0

    @JvmStatic
    fun isEqual(a: UserStats?, b: UserStats?): Boolean = a == b

    @JvmStatic
    fun isSameUserStats(a: UserStats?, b: UserStats?): Boolean = a == b

    /**
     * After layout, tells whether the text fills all maxLines lines and is cut at the last one.
     */
    @JvmStatic
    fun applyExpandToggle(view: TextView, maxLines: Int, onResult: (Boolean) -> Unit) {
        view.post {
            val layout = view.layout ?: return@post
            onResult(layout.lineCount == maxLines && layout.getEllipsisCount(maxLines - 1) > 0)
        }
    }
}

/** Whether this is an index found by indexOf or indexOfFirst, not -1. */
fun Int.isValidIndex(): Boolean = this >= 0
