/*
 * Shows a memory album card whose inner horizontal list cycles through the item's photos without
 * end. bind copies photoAlbum into one lazily built GalleryAdapter and shares the outer picPool
 * with the inner list. onVisible starts auto scrolling and records a shown event, and onHidden
 * stops the scrolling. GalleryAdapter reports Int.MAX_VALUE positions for any non-empty list and
 * maps each position back onto the photos.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.JourneyBean
import com.obnevio.lightnote.util.MemoImageLoader
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.widget.AutoRecyclerView
import com.obnevio.lightnote.widget.CircleRadioImageView
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class FlowGalleryViewHolder(view: View, private val picPool: RecyclerView.RecycledViewPool) : BaseMemoJourneyViewHolder(view) {

    private val adapter by lazy(LazyThreadSafetyMode.NONE) { GalleryAdapter() }

    override fun bind(item: JourneyBean) {
        val rootView = itemView
        rootView.findViewById<AppCompatTextView>(R.id.tv_gallery_title).text = rootView.context.getString(R.string.memo_memory_album)
        rootView.findViewById<AutoRecyclerView>(R.id.rv_gallery).setRecycledViewPool(picPool)
        // When photoAlbum is null the adapter keeps the photos of the item bound before, because
        // the list is only replaced inside let.
        item.photoAlbum?.let {
            adapter.items.clear()
            adapter.items.addAll(it)
        }
        rootView.findViewById<RecyclerView>(R.id.rv_gallery).adapter = adapter
    }

    override fun onVisible() {
        // The cast requires the context to be a LifecycleOwner. Scrolling and tracking happen only
        // once that lifecycle has reached CREATED.
        if ((itemView.context as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            itemView.findViewById<AutoRecyclerView>(R.id.rv_gallery).startAutoScroll()
            LightNoteTracker.track {
                setCategory("calendar")
                setAction("card_shown")
                setLabel("memory")
                setType("show")
                setPage("calendar")
            }
        }
    }

    override fun onHidden() {
        itemView.findViewById<AutoRecyclerView>(R.id.rv_gallery).stopAutoScroll()
    }

    private class GalleryImageViewHolder(view: View): RecyclerView.ViewHolder(view)

    private class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items: MutableList<MemoRes> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = CircleRadioImageView(parent.context)
            // Each cell is 100 dp tall with 2.5 dp margins on every side. Its width starts as wrap
            // content and is set from the photo's aspect ratio on bind.
            imageView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, CalendarUtils.dpToPx(100)).apply {
                leftMargin = CalendarUtils.dpToPx(2.5)
                rightMargin = CalendarUtils.dpToPx(2.5)
                topMargin = CalendarUtils.dpToPx(2.5)
                bottomMargin = CalendarUtils.dpToPx(2.5)
            }
            imageView.setRadio(CalendarUtils.dpToPx(5))
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            return GalleryImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each bind sizes the cell to the photo's ratio at the fixed height. For example, a
            // 300 px tall cell showing a 400 by 200 photo gets a width of 300 × 400 / 200 = 600
            // px. It then hands the view and photo to MemoImageLoader and attaches a click
            // listener for that photo.
            val imageHolder = holder as GalleryImageViewHolder
            // The modulo wraps the endless positions onto the items. The count is zero while
            // items is empty, so no bind reaches a modulo by zero.
            val memoRes = items[position % items.size]
            (imageHolder.itemView as ImageView).also { view ->
                view.layoutParams.width = (view.layoutParams.height.toFloat() * memoRes.width / memoRes.height).toInt()
                MemoImageLoader.loadImage(view, view.context, memoRes)
                view.setOnClickListener(MemoResClickListener(view, memoRes))
            }
        }

        // Endless list; positions wrap around the items
        override fun getItemCount(): Int {
            // Even a single photo fills the endless strip, because it is shown at every position.
            return if (items.isEmpty()) 0 else Int.MAX_VALUE
        }
    }
}
