/*
 * Turns note HTML into a styled SpannableStringBuilder for display. Link text is replaced with the
 * link's host, and links are restyled as OrangeURLSpan. List bullets are redrawn, and one trailing
 * newline is dropped. Tag capsules are padded and coloured and made clickable; their names and ids
 * are parsed separately from the raw ENML by getCapsuleListFromEnml and matched back in document
 * order. Case-insensitive highlight colouring is applied last, over the finished text.
 * TagClickableSpan opens the tag's aggregate page from the tag list it was given, or from parentId
 * when that list is empty.
 */
package com.obnevio.lightnote.widget

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.BulletSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.util.AppUtils
import com.evernote.android.room.entity.BelvoRoRecord
import com.evernote.note.composer.richtext.OrangeURLSpan
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAggregateTagActivity
import com.obnevio.lightnote.bean.CapsuleBean
import com.obnevio.lightnote.bean.JourneyTag
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import app.device.LogcatLogger
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import java.io.StringReader
import java.util.regex.Pattern
import android.util.Log

object LightNoteWebTextUtils {

    fun toSpannableWithCapsules(
        context: Context,
        detailContentStr: String,
        tags: ArrayList<BelvoRoRecord>? = null,
        highLightStr: List<String>? = null,
        parentId: Long? = 0,
        isShowBackGround: Boolean = true
    ): SpannableStringBuilder {

        // Paragraph breaks become single line breaks so that compact HTML parsing yields one line
        // per paragraph. This rewritten string only feeds the display text: the capsule list is
        // later parsed from the untouched detailContentStr, so tag ids removed by the next rewrite
        // are still available there.
        var contentParseStr = detailContentStr.replace("</p><p>", "<br>")
        // 统一标签 span 的 style 写法
        contentParseStr = Regex("<span style=\"--en-type: tag;[^-en-tagId][^>]*+>").replace(contentParseStr, "<span style=\"--en-type: tag;\">")

        val urlPattern = Pattern.compile("(<a\\s+[^>]*href\\s*=\\s*\\\"([^\\\"]+)\\\"[^>]*>)(.*?)(</a>)")
        val linkMatcher = urlPattern.matcher(contentParseStr)

        val mainDomainRegex = Pattern.compile("^(https?://)?([^/|?]+).*")
        val sb = StringBuffer()

        while (linkMatcher.find()) {
            val tagStart = linkMatcher.group(1)
            val url = linkMatcher.group(2)
            val tagEnd = linkMatcher.group(4)
            if (url != null) {
                // 用正则表达式匹配主域名
                val domainMatcher = mainDomainRegex.matcher(url)
                // Group 2 stops at the first '/', '|' or '?'. If the pattern does not match, the
                // link text becomes empty.
                val domain = if (domainMatcher.find()) {
                    domainMatcher.group(2)
                } else {
                    ""
                }

                if (domain != null) {
                    // 将链接文字替换为主域名
                    linkMatcher.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(tagStart + domain + tagEnd))
                }
            }
        }

        linkMatcher.appendTail(sb)
        contentParseStr = sb.toString()


        val spanned = HtmlCompat.fromHtml(contentParseStr, HtmlCompat.FROM_HTML_MODE_COMPACT)
        AppUtils.logInfo("LightNoteWebTextUtils contentParseStr is $spanned")

        // The builder copies the parsed spans, so the same span objects can be located in it. Each
        // URLSpan is swapped for an OrangeURLSpan over the same range, keeping the URL.
        val spannableStringBuilder = SpannableStringBuilder(spanned)
        val urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length, URLSpan::class.java)
        AppUtils.logInfo("LightNoteWebTextUtils urlSpans size is ${urlSpans.size}")
        for (urlSpan in urlSpans) {
            val start = spannableStringBuilder.getSpanStart(urlSpan)
            val end = spannableStringBuilder.getSpanEnd(urlSpan)
            AppUtils.logInfo("LightNoteWebTextUtils urlSpan start is $start end is $end")
            spannableStringBuilder.removeSpan(urlSpan)
            val url = urlSpan.url
            spannableStringBuilder.setSpan(OrangeURLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The bullet spans are read from the parsed text but looked up and replaced in the
        // builder, which holds the same span instances. The radius is 2.5 dp truncated to pixels:
        // at density 3 it is 7 px. BulletSpan accepts a radius only from API 28 (P), so older
        // versions use CircleLeadingMarginSpan with the same radius, gap and colour.
        val bulletSpans = spanned.getSpans(0, spanned.length, BulletSpan::class.java)
        AppUtils.logInfo("LightNoteWebTextUtils bulletSpans size is ${bulletSpans.size}")
        for (bulletSpan in bulletSpans) {
            val start = spannableStringBuilder.getSpanStart(bulletSpan)
            val end = spannableStringBuilder.getSpanEnd(bulletSpan)
            AppUtils.logInfo("LightNoteWebTextUtils bulletSpan start is $start end is $end")
            spannableStringBuilder.removeSpan(bulletSpan)
            val density = Resources.getSystem().displayMetrics.density
            val bulletRadiusPx = (2.5f * density).toInt()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannableStringBuilder.setSpan(
                    BulletSpan(CalendarUtils.dpToPx(8), context.resources.getColor(R.color.light_note_dark_black), bulletRadiusPx),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            } else {
                spannableStringBuilder.setSpan(
                    CircleLeadingMarginSpan(bulletRadiusPx, CalendarUtils.dpToPx(8), context.resources.getColor(R.color.light_note_dark_black)),
                    start,
                    end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }

        // 去除末尾的换行符
        var spannable = spannableStringBuilder
        // replace edits the builder in place and returns it, so spannable and
        // spannableStringBuilder stay the same object. Only one trailing newline is removed.
        if (spannableStringBuilder.endsWith("\n")) {
            spannable = spannableStringBuilder.replace(spannableStringBuilder.length - 1, spannableStringBuilder.length, "")
        }

        // Capsules are matched in order. Each search starts at offset, the end of the previous
        // capsule, so repeated names map to successive occurrences. A name that is not found is
        // skipped and offset is left unchanged. Example: "#work" at index 10, padded with a filler
        // of length k, becomes the range 10 to 15+2k, and the next search starts there.
        val capsuleList = getCapsuleListFromEnml(detailContentStr)
        var offset = 0
        val filledText = context.getString(R.string.kollector_underline_kg)
        for (tag in capsuleList) {
            val capsuleName = tag.tagName
            val tagId = tag.tagId
            val start = spannable.indexOf(capsuleName, offset)
            if (start < 0) continue
            val end = start + capsuleName.length
            val capsuleText = "$filledText$capsuleName$filledText"
            spannable.replace(start, end, capsuleText)
            // Searching again from offset finds the padded text at the same start, because the
            // replacement began at start, which is at or after offset.
            val newStart = spannable.indexOf(capsuleText, offset)
            val newEnd = newStart + capsuleText.length
            offset = newEnd
            // 设置胶囊文字颜色
            spannable.setSpan(
                RoundedColorSpan(ContextCompat.getColor(context, R.color.light_note_capsule_text)),
                newStart,
                newEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 设置点击事件
            val clickableSpan = TagClickableSpan(capsuleName, tagId, filledText, context, isShowBackGround, tags, parentId)
            spannable.setSpan(clickableSpan, newStart, newEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Pattern.quote makes each highlight a literal, and (?i) makes it case-insensitive. Every
        // match gets its own colour span, layered over any capsule colouring already present.
        highLightStr?.forEach { highLight ->
            // 匹配时，不区分大小写
            val pattern = Pattern.compile("(?i)" + Pattern.quote(highLight))
            val matcher = pattern.matcher(spannable)
            while (matcher.find()) {
                val color = ContextCompat.getColor(context, R.color.memo_color_ffac26)
                val colorSpan = ForegroundColorSpan(color)
                spannable.setSpan(colorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }

        return spannable
    }

    // 从 ENML 中解析出标签胶囊的文字和 tagId
    private fun getCapsuleListFromEnml(enml: String): ArrayList<CapsuleBean> {
        // The parser walks the ENML in document order; the caller's offset search depends on that
        // order. A span counts as a capsule when one of its style entries contains "--en-type:
        // tag". Its tagId comes from the "--en-tagId:" entry, or is empty if there is none. Any
        // text event clears the capsule state, so only the first text directly inside the capsule
        // span is recorded. Text that follows a nested tag is not recorded, because currentTagName
        // is then no longer "span". On a parse error the failure is logged and the capsules
        // collected so far are returned.
        val capsuleList = ArrayList<CapsuleBean>()
        runCatching {
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val xpp = factory.newPullParser()
            xpp.setInput(StringReader(enml))
            var eventType = xpp.eventType
            var isCapsule = false
            var currentTagName = ""
            var tagId: String? = ""
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    currentTagName = xpp.name
                    for (i in 0 until xpp.attributeCount) {
                        if (xpp.name == "span" && xpp.getAttributeName(i) == "style") {
                            val styles = xpp.getAttributeValue(i).split(";")
                            val hasTagType = styles.any { it.contains("--en-type: tag") }
                            if (hasTagType) {
                                tagId = styles.firstOrNull { it.contains("--en-tagId:") }
                                    ?.substringAfter("--en-tagId:")
                                    ?.trim()
                            }
                            isCapsule = hasTagType
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (currentTagName == "span" && isCapsule) {
                        val tagNameResult = xpp.text
                        capsuleList.add(CapsuleBean(tagNameResult, tagId ?: ""))
                    }
                    tagId = null
                    isCapsule = false
                }
                eventType = xpp.next()
            }
        }.onFailure {
            if (LogcatLogger.isLoggable(Log.INFO, null)) {
                LogcatLogger.log(Log.INFO, null, null, "QuickNoteWebTextUtils getCapsuleListFromEnml error ${it.message}")
            }
        }
        return capsuleList
    }

    /**
     * A ForegroundColorSpan subclass with no added behaviour. It gives the capsule colour its own
     * type, which getSpans can query separately from other colour spans.
     */
    class RoundedColorSpan(color: Int) : ForegroundColorSpan(color)

    private class TagClickableSpan(
        private val capsuleName: String,
        private val tagId: String,
        private val filledText: String,
        private val context: Context,
        private val isShowBackGround: Boolean,
        private val tags: ArrayList<BelvoRoRecord>?,
        private val parentId: Long?
    ) : ClickableSpan() {
        /**
         * Does nothing when isShowBackGround is false. With a tag list, it first matches the tag
         * by id, then by fullName with or without a leading "#". A match opens the leaf tag only
         * if leafTagId is set; otherwise a toast is shown. Without a tag list, it drops the first
         * character of the name, so "#travel" becomes "travel", and opens a JourneyTag under
         * parentId. Any exception, including the cast of a non-Activity context, is caught and
         * logged.
         */
        override fun onClick(widget: View) {
            if (!isShowBackGround) {
                return
            }
            AppUtils.logInfo("QuickNoteWebTextUtils ClickableSpan capsuleName is $capsuleName")
            try {
                if (!tags.isNullOrEmpty()) {
                    var hitTag = tags.firstOrNull { tag -> tag.id == tagId }
                    if (hitTag != null && hitTag.leafTagId != null) {
                        MemoAggregateTagActivity.startWithBelvoRo(context as Activity, hitTag.getLeafTag())
                    } else {
                        hitTag = tags.firstOrNull { tag -> "#" + tag.fullName == capsuleName || tag.fullName == capsuleName }
                        if (hitTag != null && hitTag.leafTagId != null) {
                            MemoAggregateTagActivity.startWithBelvoRo(context as Activity, hitTag.getLeafTag())
                        } else {
                            ToastUtils.showToastText(context.getString(R.string.lightnote_home_item_tag_empty), Toast.LENGTH_LONG)
                        }
                    }
                } else {
                    // 这里处理标签为空的逻辑
                    if (parentId != null && !TextUtils.isEmpty(capsuleName) && capsuleName.length > 1) {
                        val tag = JourneyTag(parentId, 0, capsuleName.substring(1, capsuleName.length))
                        MemoAggregateTagActivity.startWithJourneyTag(context as Activity, tag)
                    }
                    AppUtils.logInfo("QuickNoteWebTextUtils tags is null")
                }

            } catch (e: Throwable) {
                AppUtils.logInfo("QuickNoteWebTextUtils error is ${e.message}")
            }
        }

        /**
         * super is not called, so ClickableSpan's default link colour and underline are not
         * applied. The capsule colour from RoundedColorSpan stays visible, and the text is drawn
         * at 12 sp.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false // 不显示下划线
            ds.textSize = CalendarUtils.spToPx(12).toFloat()
        }
    }

}
