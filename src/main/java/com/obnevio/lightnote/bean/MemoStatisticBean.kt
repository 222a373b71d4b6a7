/*
 * Daily edit statistics for a calendar view. Each day's modification count maps to a background
 * color by level range. A count below 1 gets no color. Colors are resolved from the application
 * instance on each read.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.ColorInt
import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.evernote.Evernote
import com.obnevio.lightnote.R

/**
 * 每日统计
 */
@Keep
class MemoStatisticBean {

    companion object {
        /**
         * The ranges are contiguous and do not overlap, so each count of 1 or more falls into
         * exactly one level.
         */
        private val LOW_LEVEL = IntRange(1, 2)
        private val MEDIUM_LEVEL = IntRange(3, 5)
        private val HIGH_LEVEL = IntRange(6, 9)
        private val SUPER_LEVEL = IntRange(10, Int.MAX_VALUE)
    }

    var dailyModifyingCount: Int = 0
    var addNewTag: Boolean = false
    var day: String = ""

    @get:ColorInt
    val bgSchemeColor: Int?
        get() {
            // For example, 4 edits falls in MEDIUM_LEVEL and gives the medium color; 0 matches no
            // range and gives null.
            return if (dailyModifyingCount in LOW_LEVEL) {
                ContextCompat.getColor(Evernote.getInstance()!!,R.color.memo_calendar_low_level_color)
            }else if (dailyModifyingCount in MEDIUM_LEVEL) {
                ContextCompat.getColor(Evernote.getInstance()!!,R.color.memo_calendar_medium_level_color)
            }else if (dailyModifyingCount in HIGH_LEVEL) {
                ContextCompat.getColor(Evernote.getInstance()!!,R.color.memo_calendar_high_level_color)
            }else if (dailyModifyingCount in SUPER_LEVEL) {
                ContextCompat.getColor(Evernote.getInstance()!!,R.color.memo_calendar_super_level_color)
            }else null
        }
}
