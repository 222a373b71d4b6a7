/*
 * Shows the feed of journey cards, each one a JourneyBean in journeys. A card's type is mapped to
 * a layout resource id, and that id is used as the view type, so onCreateViewHolder inflates it
 * directly and picks the matching holder. One shared RecycledViewPool per nested list lets gallery
 * and note cards reuse child views across cards. Every replace or remove redraws the whole list.
 * Attach and detach events are passed on to gallery holders.
 */
package com.obnevio.lightnote.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.viewholder.AddMemoViewHolder
import com.obnevio.lightnote.adapter.viewholder.BaseMemoJourneyViewHolder
import com.obnevio.lightnote.adapter.viewholder.ContinuePunchViewHolder
import com.obnevio.lightnote.adapter.viewholder.FlowGalleryViewHolder
import com.obnevio.lightnote.adapter.viewholder.JourneyEmptyViewHolder
import com.obnevio.lightnote.adapter.viewholder.LightNoteContentViewHolder
import com.obnevio.lightnote.adapter.viewholder.WeekSummaryViewHolder
import com.obnevio.lightnote.bean.FeedCardType
import com.obnevio.lightnote.bean.JourneyBean

/**
 * 随手记卡片列表适配器
 *
 */
class MemoJourneyAdapter(
        internal val itemClickListener: (JourneyBean) -> Unit,
        private var viewClickCallback: (view: View, noteId: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is internal, so other code in the module may change it, but any change must be
     * followed by a notify call for the RecyclerView to stay in sync.
     */
    internal val journeys = ArrayList<JourneyBean>()
    private val galleryPool = RecyclerView.RecycledViewPool()
    private val notePool = RecyclerView.RecycledViewPool()
    private val summaryPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int {
        return journeys.size
    }

    /**
     * The when has no else branch, so it compiles only while it covers every FeedCardType, and a
     * new card type needs a layout branch here.
     */
    override fun getItemViewType(position: Int): Int = when (journeys[position].type) {
        FeedCardType.MEM_ALBUM -> R.layout.item_flow_grallery_layout
        FeedCardType.NOTE_RECORD -> R.layout.item_light_note_summary_layout
        FeedCardType.WEEK_SUMMARY -> R.layout.item_week_summary_layout
        // Both punch-record types share one layout and therefore one holder class.
        FeedCardType.CON_RECORD, FeedCardType.CON_UN_RECORD -> R.layout.item_continuous_punch_record_layout
        FeedCardType.ADD_LIGHT_NOTE -> R.layout.item_add_light_note_layout
        FeedCardType.JOURNEY_EMPTY -> R.layout.item_jounery_empty
        FeedCardType.JOURNEY_NO_MORE -> R.layout.item_jounery_no_more
    }

    /**
     * The live list is returned, not a copy.
     */
    fun getJourneys(): List<JourneyBean> {
        return journeys
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replaceJourneys(list: List<JourneyBean>) {
        journeys.clear()
        journeys.addAll(list)
        notifyDataSetChanged()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun removeJourneyById(journeyId: Long) {
        // Every journey with this id is removed, whether there are none or several.
        journeys.removeAll { it.journeyId ==  journeyId }
        notifyDataSetChanged()
    }


    @SuppressLint("NotifyDataSetChanged")
    fun removeJourney(bean: JourneyBean?) {
        bean ?: return
        // remove() matches by equals and drops only the first match.
        journeys.remove(bean)
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes every holder made in onCreateViewHolder extends
        // BaseMemoJourneyViewHolder, and a wrong type would throw ClassCastException.
        val baseMemoJourneyViewHolder = holder as BaseMemoJourneyViewHolder
        baseMemoJourneyViewHolder.bind(journeys[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val viewHolder = when (viewType) {
            R.layout.item_flow_grallery_layout -> FlowGalleryViewHolder(layoutInflater.inflate(viewType, parent, false), galleryPool)
            R.layout.item_week_summary_layout -> WeekSummaryViewHolder(layoutInflater.inflate(viewType, parent, false))
            R.layout.item_continuous_punch_record_layout -> ContinuePunchViewHolder(layoutInflater.inflate(viewType, parent, false))
            R.layout.item_add_light_note_layout -> AddMemoViewHolder(layoutInflater.inflate(viewType, parent, false))
            R.layout.item_jounery_empty, R.layout.item_jounery_no_more -> JourneyEmptyViewHolder(layoutInflater.inflate(viewType, parent, false))
            else -> LightNoteContentViewHolder(layoutInflater.inflate(viewType, parent, false), notePool, summaryPool).apply {
                clickListener = viewClickCallback
            }
        }

        // The safe call skips layouts without iv_close. The listener gets both the holder and the
        // adapter, so it can resolve the card when clicked rather than at creation.
        viewHolder.itemView.findViewById<AppCompatImageView>(R.id.iv_close)?.setOnClickListener(MemoJourneyClickListener(viewHolder, this))
        return viewHolder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val baseMemoJourneyViewHolder = holder as BaseMemoJourneyViewHolder
        super.onViewAttachedToWindow(baseMemoJourneyViewHolder)

        // Only gallery cards react to visibility, through onVisible here and onHidden on detach.
        if (holder is FlowGalleryViewHolder) {
            holder.onVisible()
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val baseMemoJourneyViewHolder = holder as BaseMemoJourneyViewHolder
        super.onViewDetachedFromWindow(baseMemoJourneyViewHolder)

        if (holder is FlowGalleryViewHolder) {
            holder.onHidden()
        }
    }
}
