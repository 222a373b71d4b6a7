/*
 * Lists memo summaries from a LocalPage and picks an audio or an image/text row for each item,
 * using the layout resource id itself as the view type. Each holder's bindSummary first fills its
 * own fields, then the base class rebuilds the special-mark chips and sends taps to the detail
 * screen that matches the memo type, by guid. When the page holds more than one chunk, the last
 * row also shows a load-more or fold footer wired to LoadMoreClickListener. onLoadMoreClick puts
 * showDatas back to the first chunk. Image rows share the RecycledViewPool from the constructor
 * for their inner picture grids.
 */
package com.obnevio.lightnote.adapter

import android.annotation.SuppressLint
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.RecycledViewPool
import com.obnevio.discoveryinxiang.ui.FlowLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoAudioNoteDetailActivity
import com.obnevio.lightnote.activity.MemoImgTextNoteDetailActivity
import com.obnevio.lightnote.bean.JourneyResource
import com.obnevio.lightnote.bean.LocalPage
import com.obnevio.lightnote.bean.MemoSummary
import com.obnevio.lightnote.widget.calendar.dpToPx
import com.obnevio.lightnote.widget.capsule.CapsuleTextView
import app.util.AppUtils
import java.util.ArrayList

class LightNoteSummaryAdapter(private val picPool: RecycledViewPool) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Must be assigned before the adapter is first queried. showDatas holds the rows on screen and
     * pageDatas holds the chunks they are copied from.
     */
    lateinit var memoSummariesPage: LocalPage<MemoSummary>
    private var itemClickListener: ((View, Int) -> Unit)? = null
    /**
     * Stays -1 until setSelectedPosition is called, and is only read when onLoadMoreClick passes
     * it to itemClickListener.
     */
    internal var selectedPosition: Int = -1

    companion object {
        /**
         * Resets currentPage to 1 and replaces showDatas with the first chunk, so a list of 3
         * chunks drops back to chunk 0. It then redraws and reports selectedPosition, not the
         * tapped row, to the listener. An empty pageDatas makes the index lookup throw.
         */
        fun onLoadMoreClick(adapter: LightNoteSummaryAdapter, v: View) {
            adapter.memoSummariesPage.currentPage = 1
            adapter.memoSummariesPage.showDatas.clear()
            adapter.memoSummariesPage.showDatas.addAll(adapter.memoSummariesPage.pageDatas[adapter.memoSummariesPage.currentPage - 1])
            adapter.notifyDataSetChanged()
            adapter.itemClickListener?.invoke(v, adapter.selectedPosition)
        }
    }

    override fun getItemCount() = memoSummariesPage.showDatas.size

    /**
     * The returned layout ids are what onCreateViewHolder inflates directly, so view type and
     * layout cannot drift apart.
     */
    override fun getItemViewType(position: Int): Int {
        return if (memoSummariesPage.showDatas[position].isAudioMemo) {
            R.layout.item_light_note_audio_summary_detail_layout
        } else {
            R.layout.item_light_note_summary_detail_layout
        }
    }

    fun setItemClickListener(clickListener: ((View, Int) -> Unit)?) {
        itemClickListener = clickListener
    }

    fun setSelectedPosition(pos: Int) {
        selectedPosition = pos
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val summaryItem = memoSummariesPage.showDatas[position]
        // Every holder made by onCreateViewHolder extends BaseSummaryViewHolder, so this cast
        // holds for all rows of this adapter.
        holder as BaseSummaryViewHolder
        holder.bindSummary(summaryItem)

        //加载更多
        val loadMoreTextView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_load_more)
        // Rows are recycled, so every bind sets the visibility. This keeps a footer shown on an
        // old last row from appearing on a middle one.
        loadMoreTextView.visibility = if (position == itemCount - 1) {
            View.VISIBLE
        } else View.GONE

        // The footer only has content when there is more than one chunk. hasMore picks the
        // load-more text with a down arrow, or the fold text with an up arrow.
        if (memoSummariesPage.pageDatas.size > 1) {

            loadMoreTextView.text =
                    if (memoSummariesPage.hasMore()) loadMoreTextView.context.getString(R.string.memo_load_more) else loadMoreTextView.context.getString(R.string.memo_fold_more)
            loadMoreTextView.setPadding(0, 10.dpToPx(), 0, 10.dpToPx())
            loadMoreTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(
                            loadMoreTextView.context,
                            if (memoSummariesPage.hasMore()) R.drawable.ic_arrows_down else R.drawable.ic_arrows_up
                    ),
                    null
            )
            loadMoreTextView.setOnClickListener(LoadMoreClickListener(this, position))

        } else {
            // With one chunk or none, text, padding, drawable and listener are all reset, so a
            // recycled row does not keep an earlier footer's look or click action.
            loadMoreTextView.text = ""
            loadMoreTextView.setPadding(0, 0, 0, 0)
            loadMoreTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            loadMoreTextView.setOnClickListener(NoOpClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the image/text layout id gets the holder with the shared picture pool. Any other
        // view type is inflated as given and bound as an audio row.
        return when (viewType) {
            R.layout.item_light_note_summary_detail_layout -> MemoSummaryViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            viewType, parent, false
                    ),
                    picPool
            )
            else -> MemoAudioSummaryViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            viewType, parent, false
                    )
            )
        }
    }

    /**
     * 父类viewHolder
     */
    abstract class BaseSummaryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Built once per holder and passed with every mark chip added below: 26dp high with 5dp
         * margins on each side.
         */
        private val itemMargins = ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                26.dpToPx()
        ).apply {
            marginStart = 5.dpToPx()
            marginEnd = 5.dpToPx()
        }

        open fun bindSummary(summary: MemoSummary) {
            // 特殊标记
            val specialMarks = summary.specialMarks
            // The layout is emptied first so a rebound row does not pile new chips on top of the
            // previous memo's. A null specialMarks leaves it empty.
            itemView.findViewById<FlowLayout>(R.id.fl_egg).removeAllViews()
            specialMarks?.forEach {
                // Each mark becomes a horizontal row: a 15dp egg icon, then the mark text at 14sp
                // with a 3dp start margin.
                itemView.findViewById<FlowLayout>(R.id.fl_egg).addView(LinearLayout(itemView.context).apply {
                    setVerticalGravity(Gravity.CENTER_VERTICAL)
                    orientation = LinearLayout.HORIZONTAL
                    addView(
                            AppCompatImageView(context).apply {
                                layoutParams =
                                        ViewGroup.LayoutParams(15.dpToPx(), 15.dpToPx())
                                setImageResource(R.drawable.iv_egg)
                            }
                    )
                    addView(
                            AppCompatTextView(context).apply {
                                layoutParams = ViewGroup.MarginLayoutParams(
                                        ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                                        ViewGroup.MarginLayoutParams.WRAP_CONTENT
                                ).apply {
                                    marginStart = 3.dpToPx()
                                }
                                setTextColor(
                                        ContextCompat.getColor(
                                                context,
                                                R.color.light_note_text_color
                                        )
                                )
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                                text = it
                            }
                    )
                }, itemMargins)
            }


            // One listener serves the row, the picture grid and the mark layout, so a tap on any
            // of them opens the same memo. The ?. calls skip layouts that lack these views.
            val summaryItemClickListener = SummaryItemClickListener(itemView, summary)
            itemView.setOnClickListener(summaryItemClickListener)
            itemView.findViewById<RecyclerView>(R.id.rv_pic)?.setOnClickListener(
                    summaryItemClickListener
            )
            itemView.findViewById<FlowLayout>(R.id.fl_egg)?.setOnClickListener(
                    summaryItemClickListener
            )
        }

        class SummaryItemClickListener(
                private val itemView: View, private val summary: MemoSummary
        ) : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.logInfo("gotoMemoDetail")
                // Non-audio memos open the image/text detail with false as the third argument, and
                // audio memos open the audio detail. Both use the memo's guid.
                if (!summary.isAudioMemo) {
                    MemoImgTextNoteDetailActivity.start(
                            itemView.context, summary.guid, false
                    )
                } else {
                    MemoAudioNoteDetailActivity.start(
                            itemView.context, summary.guid
                    )
                }

            }
        }
    }

    /**
     * picList belongs to this holder and is handed to its SummaryPicAdapter once, at construction.
     * Each bind refills the list rather than making a new adapter.
     */
    class MemoSummaryViewHolder(view: View, summaryPicViewPool: RecycledViewPool) :
            BaseSummaryViewHolder(view) {
        private val picPool = summaryPicViewPool
        private val picList = ArrayList<JourneyResource>()
        private val picAdapter = SummaryPicAdapter(picList)
        /**
         * Adds 5dp to the right of each picture, but only while the parent uses a
         * GridLayoutManager, as bindSummary sets up.
         */
        private val spacesItemDecoration = object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                if (parent.layoutManager is GridLayoutManager) {
                    outRect.right = 5.dpToPx()
                }
            }

        }

        override fun bindSummary(summary: MemoSummary) {
            // The capsule text is hidden when specialSummary is null or empty.
            itemView.findViewById<CapsuleTextView>(R.id.tv_content).visibility =
                    if (summary.specialSummary.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.findViewById<CapsuleTextView>(R.id.tv_content).text = summary.specialSummary


            val picListItems = summary.imageList
            // A new 5-column grid manager is set on each bind, while the picture pool stays shared
            // across all image rows.
            itemView.findViewById<RecyclerView>(R.id.rv_pic).layoutManager = GridLayoutManager(itemView.context, 5)
            itemView.findViewById<RecyclerView>(R.id.rv_pic).setRecycledViewPool(picPool)
            // Removing before adding means a rebound holder ends up with exactly one copy of the
            // spacing decoration.
            itemView.findViewById<RecyclerView>(R.id.rv_pic).removeItemDecoration(spacesItemDecoration)
            itemView.findViewById<RecyclerView>(R.id.rv_pic).addItemDecoration(spacesItemDecoration)

            // Clears, then copies at most the first 5 resources: 7 images keep indices 0 to 4, and
            // a null imageList leaves the grid empty.
            picList.clear()
            // 规定只显示5张图片
            picListItems?.forEachIndexed { index, journeyResource ->
                if (index < 5) {
                    picList.add(journeyResource)
                }
            }
            itemView.findViewById<RecyclerView>(R.id.rv_pic).adapter = picAdapter
            // Layout suppression is switched on after the adapter is attached, which stops the
            // inner grid from scrolling or laying out again.
            itemView.findViewById<RecyclerView>(R.id.rv_pic).suppressLayout(true)
            itemView.findViewById<RecyclerView>(R.id.rv_pic).setOnClickListener(SummaryPicClickListener)
            itemView.findViewById<ConstraintLayout>(R.id.cl_memo_quote).visibility = if (summary.hasReference) View.VISIBLE else View.GONE
            // The base bind runs last, so its shared listener replaces SummaryPicClickListener on
            // rv_pic.
            super.bindSummary(summary)
        }
    }

    class MemoAudioSummaryViewHolder(view: View) : BaseSummaryViewHolder(view) {
        @SuppressLint("SetTextI18n")
        override fun bindSummary(summary: MemoSummary) {
            // Prints the first voice's durationMillis unchanged, followed by a ″ mark. With a null
            // or empty voiceList the template prints null before the mark.
            itemView.findViewById<TextView>(R.id.tv_audio_duration).text = "${summary.voiceList?.firstOrNull()?.durationMillis}″"
            super.bindSummary(summary)
        }
    }
}
