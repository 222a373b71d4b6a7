/*
 * Binds the empty watermark entry of a MultiType list to an EmptyMaterialView, always showing the
 * VIP badge, reflecting the item's selected flag and forwarding clicks to the supplied callback.
 */
package com.evernote.ui.long_image.watermark

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.long_image.EmptyMaterialView
import me.drakeet.multitype.ItemViewBinder

class EmptyWatermarkItemBinder(
    val onItemClick: (EmptyWatermarkData)->Unit,
) : ItemViewBinder<EmptyWatermarkData, EmptyWatermarkItemBinder.Holder>() {
    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(EmptyMaterialView(parent.context));
    }

    public override fun onBindViewHolder(holder: Holder, item: EmptyWatermarkData) {
        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows.
        holder.view.setOnClickListener {
            onItemClick(item);
        }
        holder.view.setVipBadge(true)
        holder.view.setSelected(item.selected)
    }
    class Holder(val view: EmptyMaterialView) :
        RecyclerView.ViewHolder(view)
}
