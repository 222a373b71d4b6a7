/*
 * Models one journey feed card and derives its display data lazily, so each getter fills its
 * backing field on first read and returns the cached value after that. The detail JSON is parsed
 * into JourneyDetail on demand, the card type picks the animation assets and tip text, and the
 * continuous-day count is styled into a span. Because values are cached, changing type or detail
 * after a getter has run does not refresh them unless the field is set back to null.
 */
package com.obnevio.lightnote.bean

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRes
import com.google.gson.Gson
import com.obnevio.lightnote.R

@Keep
class JourneyBean {
    /**
     * 当前 Journey 状态
     */
    var status: CloseReason = CloseReason.NORMAL

    /**
     * Journey 的类型
     */
    var type: FeedCardType = FeedCardType.NOTE_RECORD

    /**
     * 精华照片集
     * */
    var photoAlbum: MutableList<MemoRes>? = null

    /**
     * 对应的时间戳
     * */
    var journeyDate: Long = 0

    /**
     * Journey 的 id
     * */
    var journeyId: Long = 0

    /**
     * JourneyDetail 的 JSON 数据
     */
    var detail: String? = null

    var journeyDetail: JourneyDetail? = null
        get() {
            // Parses only while nothing is cached and detail holds text. A null or empty detail
            // leaves the result null, and once a value is cached a later change to detail is not
            // parsed again.
            if (field == null && !detail.isNullOrEmpty()) {
                field = Gson().fromJson(detail, JourneyDetail::class.java)
            }
            return field
        }

    /**
     * 动画状态
     */
    var animationStatus: MutableList<JourneyAnimationStatus?>? = null
        get() {
            // Only CON_UN_RECORD, CON_RECORD and WEEK_SUMMARY get a one-element list pointing at
            // their asset folder and data file. For every other type the field stays null, so this
            // check runs again on each read.
            if (field == null) {
                when (type) {
                    FeedCardType.CON_UN_RECORD -> {
                        JourneyAnimationStatus(
                            type,
                            imageAssetsFolder = "memo_lottie/un_con_record/images",
                            animationFileName = "memo_lottie/un_con_record/data.json"
                        ).let {
                            field = mutableListOf(it)
                        }
                    }
                    FeedCardType.CON_RECORD -> {
                        JourneyAnimationStatus(
                            type,
                            imageAssetsFolder = "memo_lottie/con_record/images",
                            animationFileName = "memo_lottie/con_record/data.json"
                        ).let {
                            field = mutableListOf(it)
                        }
                    }
                    FeedCardType.WEEK_SUMMARY -> {
                        JourneyAnimationStatus(
                            type,
                            imageAssetsFolder = "memo_lottie/week_summary/images",
                            animationFileName = "memo_lottie/week_summary/data.json"
                        ).let {
                            field = mutableListOf(it)
                        }
                    }
                    else -> {
                        // nothing
                    }
                }

            }
            return field
        }

    /**
     * 连续记录提示文案
     */
    @Keep
    var motivationalWordTip: String? = null
        get() {
            if (field == null) {
                // CON_RECORD gets the continuing-record tip; every other card type falls back to
                // the not-continuing tip.
                field = if (type == FeedCardType.CON_RECORD) Evernote.getEvernoteApplicationContext().getString(R.string.memo_continue_record_tip)
                else Evernote.getEvernoteApplicationContext().getString(R.string.memo_not_continue_record_tip)
            }
            return field
        }

    /**
     * 以下内容均为展示写死
     */

    /**
     * 连续记录多少天？
     */
    @Keep
    var continueRecordTip: Spanned? = null
        get() {
            if (field == null) {
                // A missing detail or a missing day count is shown as 0.
                val day = journeyDetail?.continuousTime ?: 0
                val dayStr = day.toString()
                val tip = if (type == FeedCardType.CON_RECORD) Evernote.getEvernoteApplicationContext().getString(
                    R.string.memo_continue_record_format,
                    dayStr
                ) else Evernote.getEvernoteApplicationContext().getString(R.string.memo_not_continue_record_format, dayStr)

                val content = SpannableString(tip)
                // Finds the first occurrence of the day number in the formatted tip, so the two
                // spans below cover just those digits. With 12 days, for example, the spans run
                // from start to start + 2.
                val start = tip.indexOf(dayStr)

                val colorSpan = ForegroundColorSpan(Color.parseColor("#FFAC26"))
                content.setSpan(colorSpan, start, start + dayStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                // The second argument is true, so 21 is taken in dip and scales with screen
                // density.
                val sizeSpan = AbsoluteSizeSpan(21, true)
                content.setSpan(sizeSpan, start, start + dayStr.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                field = content
            }
            return field
        }

}
