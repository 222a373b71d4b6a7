/*
 * Binds one journey day into a calendar card: the day-of-month number, a note-count title, a flow
 * layout of tag and entity chips, and a nested list of memo summaries. In the flow layout, tag
 * chips come first, then an optional load-more image, then a divider when entities follow tags,
 * and finally the entity chips. fillTagPage depends on this order, because the load-more image's
 * child index equals the number of tags shown. MoreTagClickListener passes that index to
 * fillTagPage, which inserts the next page of tags in front of the image and removes the image
 * once no tags remain.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAggregateTagActivity
import com.obnevio.lightnote.adapter.LightNoteSummaryAdapter
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.bean.JourneyTag
import com.obnevio.lightnote.bean.LocalPage
import com.obnevio.lightnote.widget.calendar.dpToPx
import java.util.Calendar
import java.util.Date

/**
 * summaryPool is given to each nested summary RecyclerView, and picPool goes to the summary
 * adapter.
 */
class LightNoteContentViewHolder(
    view: View,
    private val summaryPool: RecyclerView.RecycledViewPool,
    private val picPool: RecyclerView.RecycledViewPool
) : BaseMemoJourneyViewHolder(view) {

    /**
     * Must be assigned before the first bind. bind always touches summaryAdapter, whose lazy
     * initializer hands over the value current at that moment, and a later reassignment of this
     * var does not reach the adapter.
     */
    var clickListener: ((View, Int) -> Unit)? = null

    /**
     * Built once per holder without locking (NONE mode) and reused for every item this holder
     * binds. bind swaps in new data rather than creating a new adapter.
     */
    private val summaryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        LightNoteSummaryAdapter(picPool).apply {
            setItemClickListener(clickListener)
        }
    }

    /**
     * One params object, 26dp high with wrap width and 5dp side margins. It is used for every tag
     * and entity chip and is handed to MoreTagClickListener so that later tags match.
     */
    private val defaultParams =
        ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(26))
            .apply {
                marginStart = dpToPx(5)
                marginEnd = dpToPx(5)
            }

    override fun bind(item: JourneyBean) {
        with(itemView) {
            // journeyDate is read as epoch milliseconds in the default time zone. For example, a
            // timestamp that falls on the 7th local day shows "7".
            val instance = Calendar.getInstance()
            instance.time = Date(item.journeyDate)
            val dayView = findViewById<TextView>(R.id.tv_day)
            dayView.text = instance.get(Calendar.DAY_OF_MONTH).toString()

            val titleView = findViewById<TextView>(R.id.tv_title)
            val journeyDetail = item.journeyDetail
            titleView.text = journeyDetail?.noteCountStr

            val tagAndEntityFlowLayout = findViewById<FlowLayout>(R.id.fl_tag_and_entity)
            val detail = item.journeyDetail
            // Cleared on every bind because a recycled holder still carries the previous item's
            // chips.
            tagAndEntityFlowLayout.removeAllViews()
            if (detail != null) {
                val entities = detail.entities
                // Hidden only when there are neither entities nor a tag page. A tag page that
                // exists but is empty still leaves the layout visible.
                if (entities.isNullOrEmpty() && detail.tagPage == null) {
                    tagAndEntityFlowLayout.visibility = View.GONE
                } else {
                    // 显示Tag数据和实体词数据
                    tagAndEntityFlowLayout.visibility = View.VISIBLE
                    // 显示Tag
                    detail.tagPage?.let { tagPage ->
                        tagPage.showDatas.forEach {
                            // Index -1 appends, so the shown tags fill children 0 to n-1 in order.
                            addTagView(tagAndEntityFlowLayout, it, defaultParams, -1)
                        }

                        // 处理可点击加载更多的tag
                        detail.tagPage?.takeIf { it.hasMore() }?.let {
                            // The image lands right after the shown tags, so its child index is
                            // the tag count that fillTagPage later receives as oldSize.
                            val more = AppCompatImageView(tagAndEntityFlowLayout.context)
                            more.setImageResource(R.drawable.ic_load_more_tag)
                            val marginParam =
                                ViewGroup.MarginLayoutParams(dpToPx(30), dpToPx(20))
                                    .apply {
                                        setMargins(dpToPx(5), dpToPx(3), dpToPx(5), dpToPx(3))
                                    }
                            tagAndEntityFlowLayout.addView(more, marginParam)
                            more.setOnClickListener(
                                MoreTagClickListener(
                                    this@LightNoteContentViewHolder,
                                    tagAndEntityFlowLayout,
                                    detail,
                                    defaultParams
                                )
                            )
                        }

                        // 实体词前面添加一条分割线
                        detail.entities?.takeIf { it.isNotEmpty() }?.let {
                            // The divider is added only when a tag page exists and entities follow
                            // it.
                            val line = TextView(tagAndEntityFlowLayout.context)
                            line.setBackgroundColor(
                                ContextCompat.getColor(
                                    line.context,
                                    R.color.yxcommon_day_f7f7f8
                                )
                            )
                            tagAndEntityFlowLayout.addView(
                                line,
                                ViewGroup.MarginLayoutParams(
                                    dpToPx(2),
                                    dpToPx(8)
                                ).apply {
                                    setMargins(dpToPx(5), dpToPx(9), dpToPx(5), dpToPx(9))
                                }
                            )
                        }
                    }

                    // 显示实体词汇
                    detail.entities?.forEach { entity ->
                        val linearLayout =
                            LinearLayout(tagAndEntityFlowLayout.context).apply {
                                setVerticalGravity(Gravity.CENTER_VERTICAL)
                                orientation = LinearLayout.HORIZONTAL
                            }

                        // Each entity chip is a horizontal row: a 15dp icon loaded by Glide, then
                        // the name on one line, cut at the end.
                        val imageView =
                            AppCompatImageView(linearLayout.context).apply {
                                layoutParams =
                                    ViewGroup.LayoutParams(dpToPx(15), dpToPx(15))
                            }
                        Glide.with(imageView).load(entity.icon).into(imageView)
                        linearLayout.addView(imageView)

                        val textView =
                            AppCompatTextView(linearLayout.context).apply {
                                layoutParams =
                                    ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                        marginStart = dpToPx(3)
                                    }
                                maxLines = 1
                                ellipsize = TextUtils.TruncateAt.END
                                setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.light_note_text_color
                                    )
                                )
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                                text = entity.name
                            }

                        linearLayout.addView(textView)
                        tagAndEntityFlowLayout.addView(linearLayout, defaultParams)
                        // The whole row takes the click, so tapping the icon also opens the
                        // entity.
                        linearLayout.setOnClickListener(EntityClickListener(linearLayout, entity, tagAndEntityFlowLayout, defaultParams))
                    }
                }
            }

            // 显示lightNote数据
            item.journeyDetail?.memoSummariesPage?.let { data->
                summaryAdapter.memoSummariesPage = data
                // Visibility is set in both branches because a recycled holder may have hidden the
                // list for an earlier item. A new LinearLayoutManager is created on each bind that
                // has summaries.
                findViewById<RecyclerView>(R.id.rv_light_note).apply {
                    visibility = View.VISIBLE
                    layoutManager = LinearLayoutManager(context)
                    setRecycledViewPool(summaryPool)
                    adapter = summaryAdapter
                }
            } ?: run {
                findViewById<RecyclerView>(R.id.rv_light_note).apply {
                    visibility = View.GONE
                }
            }
            // Updated on every bind, even when the list is hidden. The value is this holder's
            // position in the outer adapter, not a summary index.
            summaryAdapter.selectedPosition = absoluteAdapterPosition
        }
    }

    /**
     * Builds a single-line "# name" chip that elides the middle of long names. It inserts the chip
     * at index (-1 appends) and makes the chip open the tag's aggregate screen.
     */
    @SuppressLint("SetTextI18n")
    private fun addTagView(flowLayout: FlowLayout, tag: JourneyTag, params: ViewGroup.LayoutParams, index: Int) {
        val tagView =
            TextView(flowLayout.context).apply {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.memo_note_tag_color
                    )
                )
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(8), dpToPx(0), dpToPx(8), dpToPx(0))
                setBackgroundResource(R.drawable.bg_light_note_tag)
                text="# ${tag.tagName}"
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.MIDDLE
            }
        flowLayout.addView(tagView, index,params)
        tagView.setOnClickListener(TagClickListener(tagView, tag, flowLayout, index, params))
    }

    /**
     * 回填tag page
     */
    fun fillTagPage(flowLayout: FlowLayout, params: ViewGroup.LayoutParams, oldSize: Int, newTagPage: LocalPage<JourneyTag>) {
        // oldSize is the index of the more image. For example, with three tags shown the image
        // sits at 3; a next page of two tags goes to 3 and 4, which pushes the image to 5. The
        // image is then removed if hasMore() now reports false.
        if (newTagPage.hasMore()) {
            // 拿到新增的数据
            val nextPageDatas = newTagPage.getNextPageDatas()
            nextPageDatas.forEachIndexed { index, tag ->
                addTagView(
                    flowLayout,
                    tag,
                    params,
                    oldSize + index
                )
            }

            if (!newTagPage.hasMore()) {
                // 新tag page数据未刷新前仍然存在更多的flag
                // 而当前数据已经获取了所有的标签数据, 去掉更多按钮
                flowLayout.removeViewAt(oldSize + nextPageDatas.size)
            }
        } else {
            // There is nothing more to load, and the child at oldSize is the more image itself, so
            // it is removed.
            flowLayout.removeViewAt(oldSize)
        }
    }

    /**
     * Opens MemoAggregateTagActivity for the tag, but only when the chip's context is an Activity;
     * otherwise the tap is ignored.
     */
    private class TagClickListener(
        private val textView: TextView,
        private val tag: JourneyTag,
        flowLayout: FlowLayout,
        index: Int,
        params: ViewGroup.LayoutParams
    ) : View.OnClickListener {

        override fun onClick(view: View?) {
            if (textView.context is Activity) {
                MemoAggregateTagActivity.startWithJourneyTag(textView.context as Activity, tag)
            }
        }
    }
}
