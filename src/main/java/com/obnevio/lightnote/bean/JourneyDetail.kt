/*
 * Holds one week's journey statistics read from JSON and derives display objects from them on
 * first read: paged views of tags and memo summaries, a date-range label and a styled note-count
 * line. Each derived getter caches its result in its backing field, so later changes to the source
 * fields are not reflected once it has run. A LocalPage is filled by copying the source list into
 * orginDatas and seeding showDatas with pageDatas at the current page.
 */
package com.obnevio.lightnote.bean

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import com.evernote.Evernote
import com.obnevio.lightnote.R
import java.text.SimpleDateFormat

@Keep
class JourneyDetail {

    /**
     * 连续记录的天数
     */
    var continuousTime: Int? = null

    /**
     * 本周的热门标签
     */
    var tags: MutableList<JourneyTag>? = null

    /**
     * 本周的热门标签分页
     */
    var tagPage: LocalPage<JourneyTag>? = null
        get() {
            if (field == null) {
                if (!tags.isNullOrEmpty()) {
                    field = LocalPage<JourneyTag>()
                    field?.run {
                        orginDatas.addAll(tags!!)
                        // currentPage is treated as 1-based here, hence the -1 when picking the
                        // page shown first.
                        showDatas.addAll(pageDatas[currentPage - 1])
                    }
                }
            }
            return field
        }

    /**
     * 本周提到的实体
     */
    var entities: MutableList<com.obnevio.lightnote.bean.EntityCategoryBean>? = null

    /**
     * 当前周字符个数
     */
    var weekCharCount: Long? = null

    /**
     * 当前周的笔记个数
     */
    var weekNoteCount: Long? = null

    /**
     * 当前周标签个数
     */
    var weekTagCount: Long? = null

    /**
     * 当前周记录
     */
    var memoSummaries: MutableList<MemoSummary>? = null

    /**
     * 本周记录的分页，只需加载一次就行，分页器中保存了所有数据
     */
    var memoSummariesPage: LocalPage<MemoSummary>? = null
        get() {
            if (field == null) {
                if (!memoSummaries.isNullOrEmpty()) {
                    field = LocalPage()
                    field?.run {
                        // Summaries are paged three at a time, while the tag page above keeps
                        // LocalPage's default size.
                        pageSize = 3
                        orginDatas.addAll(memoSummaries ?: ArrayList())
                        showDatas.addAll(pageDatas[currentPage - 1])
                    }
                }
            }
            return field
        }

    /**
     * 这一周开始的时间戳
     */
    var startTime: Long = 0

    /**
     * 这一周结束的时间戳
     */
    var endTime: Long = 0

    /**
     * 本周的精华照片集
     */
    var photoAlbum: MutableList<JourneyResource>? = null

    /**
     * 以下都是自己格式化的数据
     */

    /**
     * 本周时间具体什么时候
     */
    @Keep
    var weeklyTimeRange: String? = null
        get() {
            if (field == null) {
                // The Long timestamps are formatted as epoch milliseconds in the default time
                // zone, giving two month.day values joined by a tilde.
                val sdf = SimpleDateFormat("MM.dd")
                field = sdf.format(startTime) + "~" + sdf.format(endTime)
            }
            return field
        }

    /**
     * 记录条数的展示文案及样式
     */
    @Keep
    var noteCountStr: Spanned? = null
        get() {
            if (field == null) {
                // This text is driven by noteCount, not weekNoteCount, and a null count is treated
                // as 0.
                val count = noteCount ?: 0
                val countStr = count.toString()
                val spannableStringBuilder = SpannableStringBuilder()

                spannableStringBuilder.append(
                    Evernote.getEvernoteApplicationContext().getString(
                        if (count > 1) {
                            R.string.memo_record_format
                        } else {
                            R.string.memo_single_record_format
                        }, countStr
                    )
                )

                // The "mentioned" suffix is added when there are tags, or otherwise when there are
                // entities. With neither, the line ends after the count.
                if (tags.isNullOrEmpty()) {
                    if (entities.isNullOrEmpty().not()) {
                        spannableStringBuilder.append(Evernote.getEvernoteApplicationContext().getString(R.string.memo_record_mentioned))
                    }
                } else {
                    spannableStringBuilder.append(Evernote.getEvernoteApplicationContext().getString(R.string.memo_record_mentioned))
                }

                // Finds the first occurrence of the count text, and the spans then cover
                // countStr.length characters. A count of 7, for example, styles one character at
                // that index.
                val start = spannableStringBuilder.indexOf(countStr)

                val colorSpan = ForegroundColorSpan(Color.parseColor("#FFAC26"))
                spannableStringBuilder.setSpan(colorSpan, start, start + countStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                // 24 dip, a little larger than the 21 used for the day count in JourneyBean.
                val sizeSpan = AbsoluteSizeSpan(24, true)
                spannableStringBuilder.setSpan(sizeSpan, start, start + countStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                field = spannableStringBuilder
            }
            return field
        }

    /**
     * 记录的条数
     */
    var noteCount: Int? = null

}
