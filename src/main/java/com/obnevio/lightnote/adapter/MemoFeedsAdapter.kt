/*
 * Renders a list of memos as feed cards in either a list or a staggered-grid layout, with an
 * optional trailing footer row and an optional quote-count row. getItemCount and getItemViewType
 * decide which of the three row kinds sits at each position, onCreateViewHolder inflates it, and
 * the full onBindViewHolder sends each holder to its own binding, memo cards going through
 * VH.bind. A payload bind refreshes only the sync markers or the quote preview of a card already
 * shown. The public flags are read at bind time, so a caller that changes them must notify the
 * adapter itself; only layoutType does that in its setter.
 */
package com.obnevio.lightnote.adapter

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import app.util.AppUtils
import com.evernote.Evernote
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.TagStatus
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAudioNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.adapter.viewholder.NoteFeedsBtmDescHolder
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.util.ImageLoadUtils
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.MemoPrefs
import com.obnevio.lightnote.widget.DoubleTapCallback
import com.obnevio.lightnote.widget.DoubleTapTouchListener
import com.obnevio.lightnote.widget.LightNoteWebTextUtils
import com.obnevio.lightnote.widget.OrderConfirmGridView
import com.obnevio.lightnote.widget.RichTextView
import com.obnevio.lightnote.widget.SingleDoubleClickListener
import com.obnevio.lightnote.widget.SpanClickTouchListener
import com.obnevio.lightnote.widget.TextClickListener
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import com.obnevio.utils.FastClickUtils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Positions index straight into memoRelations, so the list must not change size without a matching
 * notify call. Both callbacks are optional and are invoked with ?., so leaving one null makes that
 * click do nothing.
 */
class MemoFeedsAdapter(
    private val context: FragmentActivity,
    private val memoRelations: List<MemoRelation>,
    private val pageType: PageType? = null,
    private val onItemClick: ((view: View, memoRelation: MemoRelation) -> Unit)? = null,
    private val onQuoteClick: ((quoteGuid: String) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed with the memo's tags into the spannable builder, which receives it as the currently
     * selected tag.
     */
    var currentTagId : Long = 0
    /**
     * When true, adds the footer row, renders card text from HTML, fills the photo grid from
     * memo.images instead of resources, and makes double taps open the detail screen with false.
     */
    var showHtml : Boolean = false
    /**
     * When true, position 1 is bound as the quote-count row instead of memoRelations[1].
     */
    var showQuoteNumber : Boolean = false

    /**
     * When true, adds one trailing footer row, the same as showHtml does.
     */
    var showEndFooter : Boolean = false

    /**
     * Controls only whether the footer's description view is visible; the footer row itself
     * depends on showHtml or showEndFooter.
     */
    var showDescFooter : Boolean = false

    /**
     * Wrapped in a one-element list and handed to the spannable builder for every text card on
     * each bind.
     */
    var searchKeyword : String = ""

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val ITEM_VIEW_TYPE_VH = 1
        private const val ITEM_VIEW_TYPE_DESC = 2
        private const val ITEM_VIEW_TYPE_QUOTE_NUMBER = 3
    }

    /**
     * The setter notifies only the memo range, not the footer, so bind runs again and recomputes
     * full span, sync markers, line limits and grid columns for the new mode.
     */
    var layoutType: LayoutMode = LayoutMode.LIST
        set(value) {
            field = value
            notifyItemRangeChanged(0, memoRelations.size)
        }

    /**
     * One extra row is added for the footer. For example, 5 memos with showEndFooter on give 6
     * rows, and index 5 is the footer.
     */
    override fun getItemCount(): Int {
        return when {
            showHtml || showEndFooter -> {
                memoRelations.size + 1
            }
            else -> {
                memoRelations.size
            }
        }
    }

    /**
     * The footer test comes first, so with 5 memos and a footer, position 5 is always the footer.
     * Otherwise position 1 becomes the quote-count row whenever showQuoteNumber is set.
     */
    override fun getItemViewType(position: Int): Int {
        return if ((showHtml || showEndFooter) && (position == memoRelations.size)) {
            ITEM_VIEW_TYPE_DESC
        } else {
            if (showQuoteNumber && position == 1) {
                ITEM_VIEW_TYPE_QUOTE_NUMBER
            } else {
                ITEM_VIEW_TYPE_VH
            }
        }
    }

    /**
     * Builds a new formatter on each call in the device's default locale, so no formatter is
     * shared between binds.
     */
    fun createDateFormat(parttern: String): SimpleDateFormat {
        return SimpleDateFormat(parttern, Locale.getDefault())
    }

    /**
     * Full bind. Payload binds fall back to this when they carry no payload.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NoteFeedsBtmDescHolder) {
            // Clears any loading state left on a recycled footer before its description is shown
            // or hidden.
            holder.showLoading(false)
            if (showDescFooter) {
                holder.descView.visibility = View.VISIBLE
            } else {
                holder.descView.visibility = View.GONE
            }
        } else if (holder is QuoteMemoNumberVH){
            // Shows two fewer than the list size. For example, 7 entries display "5".
            val quoteNumber = memoRelations.size-2
            (holder.itemView.findViewById<TextView>(R.id.tv_quote_memo_number)).text = quoteNumber.toString()
        } else if (holder is VH) {
            holder.bind(memoRelations[position])
            // In list mode each card spans every column of a staggered grid manager; in grid mode
            // it takes one column. Other layout managers are left alone.
            val layoutParams = holder.itemView.layoutParams
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = layoutType == LayoutMode.LIST
            }
        }
    }

    /**
     * Footer rows are inflated from the parent's context, and the other two kinds from the
     * adapter's activity context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_VIEW_TYPE_DESC) {
            NoteFeedsBtmDescHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false),
                R.string.ever_hub_loading,
                R.string.ever_hub_follow_no_more
            )
        } else if (viewType == ITEM_VIEW_TYPE_QUOTE_NUMBER) {
            QuoteMemoNumberVH(LayoutInflater.from(context).inflate(R.layout.item_quote_memo_number, parent, false))
        } else {
            VH(LayoutInflater.from(context).inflate(R.layout.item_light_note_feeds, parent, false))
        }
    }

    /**
     * Only the first payload is read. "sync_tag" hides the sync markers; any other payload is
     * treated as a quote guid and the card's quote preview is rebuilt from referenceMemoRelation.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
            return
        }

        val notifyTag = payloads[0]
        AppUtils.logInfo("MemoFeedsAdapter notifyTag is $notifyTag")
        if (notifyTag == "sync_tag"){
            // Clears the flag on the model as well, so a later full bind does not show the marker
            // again.
            memoRelations[position].memo.isDirty = false
            holder.itemView.findViewById<TextView>(R.id.tag_memo_status).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_note_sync_ing_tag).visibility = View.GONE
        } else {
            val quoteMemoRelation = memoRelations[position].referenceMemoRelation
            val quoteText = quoteMemoRelation?.let {
                ImageLoadUtils.buildQuoteText(it, context)
            }
            // A missing or empty quote preview hides the text, and a tap on the link then shows a
            // centered long toast with the quote-deleted message instead of navigating.
            if (quoteText.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_quote_link).setOnClickListener {
                    val layoutToast: View =
                        LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)
                    val tvContent: TextView =
                        layoutToast.findViewById(R.id.tv_content)
                    tvContent.setText(R.string.light_note_quote_have_delete)
                    val toast = Toast(context)
                    toast.view = layoutToast
                    toast.duration = Toast.LENGTH_LONG
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                    toast.show()
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_memo_quote_content).text = quoteText
                holder.itemView.findViewById<TextView>(R.id.tv_quote_link).setOnClickListener {
                    // The payload itself is forwarded as the quote guid, so the caller must notify
                    // with the guid as payload.
                    onQuoteClick?.invoke(notifyTag.toString())
                }
            }
        }
    }

    /**
     * Holds no state; its count text is set in onBindViewHolder.
     */
    inner class QuoteMemoNumberVH(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holders are recycled, so bind sets each view to both VISIBLE and GONE in its branches rather
     * than relying on the inflated defaults.
     */
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Reads the adapter's current layoutType each time it is called, so it reflects changes
         * made after the holder was created.
         */
        private fun isStaggeredGrid(): Boolean = layoutType == LayoutMode.STAGGERED_GRID

        @SuppressLint("SetTextI18n")
        fun bind(memoRelation: MemoRelation) {
            val memo = memoRelation.memo

            // bind header
            itemView.findViewById<TextView>(R.id.tv_item_time).text = run {
                // Picks the header text from createTime. Today gives the today string plus HH:mm,
                // the previous calendar day gives the yesterday string plus HH:mm, and anything
                // else gives yyyy-MM-dd HH:mm.
                val millis = memo.createTime
                when {
                    android.text.format.DateUtils.isToday(millis) -> {
                        AppUtils.logInfo("getTime today")
                        createDateFormat("HH:mm").let { "${Evernote.getEvernoteApplicationContext().getString(R.string.today)} ${it.format(millis)}" }
                    }
                    // Both instants are truncated to local midnight and compared, with one day
                    // subtracted from now first. For example, a memo written at 23:10 on the
                    // previous day truncates to the same midnight as yesterday and shows the
                    // yesterday string with 23:10. Calendar.add handles month and year boundaries.
                    run {
                        val calendarYesterday = run {
                            val calendar = Calendar.getInstance()
                            intArrayOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                                Calendar.MILLISECOND).forEach {
                                calendar[it] = 0
                            }
                            calendar.add(Calendar.DATE, -1)
                            calendar
                        }.timeInMillis
                        val calendarMillis = run {
                            val calendar = Calendar.getInstance()
                            calendar.timeInMillis = millis
                            intArrayOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND,
                                Calendar.MILLISECOND).forEach {
                                calendar[it] = 0
                            }
                            calendar
                        }.timeInMillis
                        calendarYesterday == calendarMillis
                    } -> {
                        AppUtils.logInfo("getTime yesterday")
                        createDateFormat("HH:mm").let { "${Evernote.getEvernoteApplicationContext().getString(R.string.yesterday)} ${it.format(millis)}" }
                    }
                    // The same-year branch and the fallback produce the same pattern; they differ
                    // only in the log line.
                    run {
                        val current = Calendar.getInstance()
                        val target = Calendar.getInstance()
                        target.time = Date(millis)
                        current.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                    } -> {
                        AppUtils.logInfo("getTime year")
                        createDateFormat("yyyy-MM-dd HH:mm").format(millis)
                    }
                    else -> {
                        AppUtils.logInfo("getTime day")
                        createDateFormat("yyyy-MM-dd HH:mm").format(millis)
                    }
                }
            }
            // An unsynced memo shows the text tag in list mode and the icon in grid mode, never
            // both. A synced memo hides both.
            itemView.findViewById<TextView>(R.id.tag_memo_status).visibility = if (memo.isDirty && !isStaggeredGrid()) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.iv_note_sync_ing_tag).visibility = if (memo.isDirty && isStaggeredGrid()) View.VISIBLE else View.GONE

            // Voice memos hide the text, quote and expand views and show the voice block instead.
            if (ImageLoadUtils.isVoiceMemo(memoRelation)) {
                itemView.findViewById<ConstraintLayout>(R.id.view_memo_img_text).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.cl_memo_quote).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.GONE
                itemView.findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility= View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.view_memo_voice).visibility = View.VISIBLE
                // The duration is written only when a first resource exists, with a double-prime
                // mark appended.
                memoRelation.resources?.firstOrNull()?.let {
                    itemView.findViewById<TextView>(R.id.tv_voice_duration).text = "${it.duration}″"
                }

                // Both the voice block and the title open the audio screen, and openAudioDetail
                // drops rapid repeat taps.
                itemView.findViewById<ConstraintLayout>(R.id.view_memo_voice).setOnClickListener {
                    openAudioDetail(memoRelation)
                }

                itemView.findViewById<ConstraintLayout>(R.id.view_title).setOnClickListener {
                    openAudioDetail(memoRelation)
                }
            } else {
                // bind img_text
                val files = memoRelation.resources
                memo.also {
                    val images = it.images

                    itemView.findViewById<ConstraintLayout>(R.id.view_memo_img_text).visibility = View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.view_memo_voice).visibility = View.GONE
                    // A non-empty summary is preferred over content. The spannable builder then
                    // marks the memo's tags, highlights searchKeyword and receives true only when
                    // deleted equals the ORDINARY status value.
                    var contentParseStr = if(TextUtils.isEmpty(it.summary))it.content else it.summary
                    val contentParse = contentParseStr?.let { content ->
                        LightNoteWebTextUtils.toSpannableWithCapsules(
                            context, content,
                            it.tags, listOf(searchKeyword),currentTagId, it.deleted == TagStatus.ORDINARY.value)
                    }

                    // bind quote
                    val quoteMemoRelation = memoRelation.referenceMemoRelation
                    // The quote block shows only when the memo has a non-empty reference list and
                    // both conditions hold. For example, on a home page a loaded quote is shown
                    // but a null relation hides it, while on search or tag-detail pages a null
                    // relation still shows the block.
                    val showQuote = when(it.reference?.isNotEmpty() == true) {
                        true -> {
                            when(quoteMemoRelation != null || PageType.isQuoteMemo(pageType) || pageType == PageType.PAGE_TAG_DETAIL_LIST || pageType == PageType.PAGE_SEARCH) {
                                true -> {
                                    when(PageType.isHome(pageType) || PageType.isQuoteMemo(pageType) || pageType == PageType.PAGE_TAG_DETAIL_LIST || pageType == PageType.PAGE_SEARCH) {
                                        true -> true
                                        else -> false
                                    }
                                }
                                false -> false
                            }
                        }
                        else -> false
                    }

                    // Quote text is built only when a relation is loaded. Otherwise it stays null,
                    // which leads to the deleted-quote toast below.
                    val quoteText = when(showQuote && quoteMemoRelation != null) {
                        true -> {
                            ImageLoadUtils.buildQuoteText(quoteMemoRelation, context)
                        }
                        false -> null
                    }
                    if (showQuote) {
                        itemView.findViewById<ConstraintLayout>(R.id.cl_memo_quote).visibility = View.VISIBLE
                        if (quoteText.isNullOrEmpty()) {
                            itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.tv_quote_link).setOnClickListener {
                                val layoutToast: View =
                                    LayoutInflater.from(context).inflate(R.layout.layout_toast_clip_result, null)
                                val tvContent: TextView =
                                    layoutToast.findViewById(R.id.tv_content)
                                tvContent.setText(R.string.light_note_quote_have_delete)
                                val toast = Toast(context)
                                toast.view = layoutToast
                                toast.duration = Toast.LENGTH_LONG
                                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                                toast.show()
                            }
                        } else {
                            // Quote-memo pages keep the link but hide the preview text.
                            if(PageType.isQuoteMemo(pageType)){
                                itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.GONE
                            }else{
                                itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.VISIBLE
                                itemView.findViewById<TextView>(R.id.tv_memo_quote_content).text = quoteText
                            }
                            itemView.findViewById<TextView>(R.id.tv_quote_link).setOnClickListener{
                                // showQuote requires a non-empty reference list, so element 0
                                // exists here.
                                onQuoteClick?.invoke(memo.reference!![0])
                            }
                        }
                    } else {
                        itemView.findViewById<ConstraintLayout>(R.id.cl_memo_quote).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_memo_quote_content).visibility = View.GONE
                    }

                    // With no parsed text, both the content view and the expand button are hidden.
                    when (contentParse.isNullOrEmpty()) {
                        true -> {
                            itemView.findViewById<RichTextView>(R.id.tv_item_note_content).visibility =
                                View.GONE
                            itemView.findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.GONE
                        }
                        false -> {
                            // The limit is 6 only in grid mode when the memo has attachments, and
                            // 10 otherwise. HTML mode then forces 10 regardless.
                            var maxLines = 10
                            itemView.findViewById<RichTextView>(R.id.tv_item_note_content).visibility =
                                View.VISIBLE
                            if(files == null || files.isEmpty()){
                                maxLines = 10
                                isStaggeredGrid()
                            }else {
                                maxLines = if(isStaggeredGrid()) 6 else 10
                            }

                            itemView.findViewById<RichTextView>(R.id.tv_item_note_content).maxLines = maxLines

                            if (showHtml) {
                                images?.isEmpty()
                                itemView.findViewById<RichTextView>(R.id.tv_item_note_content).maxLines = 10
                            }

                            val richTextView = itemView.findViewById<RichTextView>(R.id.tv_item_note_content)
                            val contentText = if (showHtml) {
                                // HTML mode renders the raw content, not the summary-based text,
                                // and the summary when the memo has no content.
                                HtmlCompat.fromHtml(it.content ?: it.summary.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                            } else {
                                contentParse
                            }
                            richTextView.text = contentText


                            // In list mode, applyExpandToggle reports through its callback whether
                            // the text exceeds maxLines, and that decides whether the expand
                            // button is shown. Its click opens the detail screen only while the
                            // view still uses the original limit.
                            if (!isStaggeredGrid()){
                                ImageLoadUtils.applyExpandToggle(richTextView, maxLines) { expandable ->
                                    if (expandable) {
                                        itemView.findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.VISIBLE
                                        itemView.findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).setOnClickListener{
                                            val tvMemoContent = itemView.findViewById<RichTextView>(R.id.tv_item_note_content)
                                            if (tvMemoContent.maxLines == maxLines) {
                                                openImgTextDetail(memoRelation,false)
                                            }
                                        }
                                    } else {
                                        itemView.findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.GONE
                                    }
                                }

                            }else{
                                itemView.findViewById<AppCompatTextView>(R.id.iv_bt_expend_more).visibility = View.GONE
                            }

                            // contentParse is non-null here because this branch requires it to be
                            // non-empty. Single tap opens the detail screen, double tap passes
                            // !showHtml, and long press copies the text.
                            richTextView.setOnTouchListener(
                                SpanClickTouchListener(
                                    contentParse!!,
                                    object : TextClickListener {
                                        override fun onSingleClick(view: View?) {
                                            openImgTextDetail(memoRelation, false)
                                        }

                                        override fun onDoubleClick(view: View?) {
                                            openImgTextDetail(memoRelation,!showHtml)
                                        }

                                        override fun onLongClick(view: View?) {
                                            // Copies from summary, not content. Paragraph breaks
                                            // become <br>, tag spans matched by the regex are
                                            // replaced with a bare tag span, and the result is
                                            // flattened to plain text by HtmlCompat before it goes
                                            // to the clipboard. The toast shows only if the copy
                                            // reports success.
                                            val contentParseStrTemp = it.summary ?: ""
                                            val relContent = contentParseStrTemp.replace("</p><p>", "<br>")

                                            val reg = Regex("<span style=\"--en-type: tag;[^-en-tagId][^>]*+>")
                                            val spanNewStr = "<span style=\"--en-type: tag;\">"
                                            var tempParse = reg.replace(relContent,spanNewStr)

                                            val textParse = HtmlCompat.fromHtml(tempParse,
                                                HtmlCompat.FROM_HTML_MODE_COMPACT)

                                            AppUtils.logInfo("LightNoteWebTextUtils contentParseStr is $textParse")

                                            if(NetworkUtils.copyToClipboard(context,textParse.toString())){
                                                ToastUtils.showToastText(
                                                    context.getString(R.string.memo_copy_success),
                                                    Toast.LENGTH_LONG
                                                )
                                            }

                                        }
                                    }
                                )
                            )

                        }
                    }
                    // The title area uses the same single and double click outcomes as the text
                    // body.
                    itemView.findViewById<ConstraintLayout>(R.id.view_title).setOnClickListener(
                        object : SingleDoubleClickListener() {
                            override fun onDoubleClick(view: View?) {
                                openImgTextDetail(memoRelation, !showHtml)
                            }

                            override fun onSingleClick(view: View?) {
                                openImgTextDetail(memoRelation, false)
                            }
                        }
                    )

                    // Two columns in grid mode and four in list mode, for both kinds of photo
                    // grid.
                    val columns = if (isStaggeredGrid()) 2 else 4
                    if (showHtml) {
                        val gridImage = itemView.findViewById<OrderConfirmGridView>(R.id.rv_photo)
                        val hasContent = !(contentParse.isNullOrEmpty())
                        when (it.images.isNullOrEmpty()) {
                            true -> gridImage.visibility = View.GONE // 如果没有图片，就隐藏GridView
                            false -> {
                                gridImage.visibility = View.VISIBLE
                                // Cards with text cap the grid at 4 items; image-only cards allow
                                // 6 in grid mode and 12 in list mode. For example, a list card
                                // with text and 9 images is given a limit of 4.
                                var maxImgNum = 12
                                if (isStaggeredGrid()) {
                                    maxImgNum = if(hasContent)4 else 6
                                }else{
                                    maxImgNum = if(hasContent)4 else 12
                                }
                                gridImage.numColumns = columns
                                gridImage.adapter = PhotoGridAdapter(context, it.images!!, maxImgNum)
                            }
                        }
                    } else {
                        val gridImage = itemView.findViewById<OrderConfirmGridView>(R.id.rv_photo)
                        val hasContent = !(contentParse.isNullOrEmpty())
                        when (files == null || files.isEmpty()) {
                            true -> gridImage.visibility = View.GONE // 如果没有附件，就隐藏GridView
                            false -> {
                                gridImage.visibility = View.VISIBLE
                                var maxFileNum = 12
                                if (isStaggeredGrid()) {
                                    maxFileNum = if(hasContent)4 else 6

                                }else{
                                    maxFileNum = if(hasContent)4 else 12
                                }
                                gridImage.numColumns = columns
                                // Attachments are sorted with MemoResComparator into a new list
                                // before being handed to the grid adapter; the memo's own list is
                                // not reordered.
                                val sort = files.sortedWith(MemoResComparator())
                                gridImage.adapter = MemoPhotoGridAdapter(context, sort, maxFileNum)
                            }
                        }

                        // A double tap on the attachment grid opens the detail screen with false
                        // in every mode.
                        itemView.findViewById<OrderConfirmGridView>(R.id.rv_photo).setOnTouchListener(
                            DoubleTapTouchListener(object : DoubleTapCallback {
                                override fun onDoubleTap(view: View) {
                                    openImgTextDetail(memoRelation, false)
                                }
                            })
                        )
                    }
                }
            }

            val ivItemMenu = itemView.findViewById<ImageView>(R.id.iv_item_menu)
            // 15 dp converted to pixels is the amount the menu icon's touch area is enlarged by.
            // The expander is posted to the parent's queue, so it runs after this bind returns.
            val delegateArea = CalendarUtils.dpToPx(15)
            ivItemMenu.parent.let {
                (it as View).post(TouchDelegateExpander(ivItemMenu, delegateArea, it))
            }
            // Calls the menu callback and then logs the click. The page label uses
            // layoutType.type, falls back to the saved layout style when that is null, and maps
            // the staggered-grid type to "tag_view" and everything else to "list_view".
            itemView.findViewById<ImageView>(R.id.iv_item_menu).setOnClickListener { view ->
                onItemClick?.invoke(view, memoRelation)
                LightNoteTracker.track {
                    setCategory("homepage")
                    setAction("click_item_menu")
                    setLabel("item_card")
                    setType("click")
                    setNoteId(memoRelation.memo.guid)
                    setPage(when(layoutType.type ?: MemoPrefs.getMemoLayoutStyle()) {
                        com.obnevio.lightnote.bean.LayoutMode.STAGGERED_GRID.type -> "tag_view"
                        else -> "list_view"
                    })
                }
            }
        }

        /**
         * The flag reaches the detail screen only when the memo's deleted value equals ORDINARY,
         * so other memos always open with false. The click is logged after start returns.
         */
        private fun openImgTextDetail(memoRelation: MemoRelation, b: Boolean) {
            MemoImgTextNoteDetailActivity.start(context, memoRelation.memo.guid, b && memoRelation.memo.deleted == TagStatus.ORDINARY.value).let {
                LightNoteTracker.track(ItemClickLogger(this@MemoFeedsAdapter, memoRelation.memo.guid))
            }
        }

        private fun openAudioDetail(memoRelation: MemoRelation) {
            // Taps that FastClickUtils reports as too quick after the previous one are ignored,
            // which prevents stacking duplicate audio screens.
            if (!FastClickUtils.isFastClick()) {
                MemoAudioNoteDetailActivity.start(context, memoRelation.memo.guid)
            }
        }
    }
}
