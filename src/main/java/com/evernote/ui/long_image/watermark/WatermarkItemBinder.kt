/*
 * Binds watermark entries to WatermarkItemView rows, applying selection, typeface and text colour,
 * and forwards each click to the callback together with the item's isRestricted() result.
 */
package com.evernote.ui.long_image.watermark

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

class WatermarkItemBinder(val onItemClick: (WatermarkData, Boolean)->Unit) : ItemViewBinder<WatermarkData, WatermarkItemBinder.Holder>() {
    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(WatermarkItemView(parent.context));
    }

    public override fun onBindViewHolder(holder: Holder, item: WatermarkData) {
        holder.view.setSelected(item.selected);
        holder.view.setTypeFace(item.typeface);
        holder.view.setTextColor(item.textColor);
        holder.view.setVipBadge(item.isRestricted());
        // The click listener captures the bound item and is replaced on rebind, so a recycled row
        // reports its current item.
        holder.view.setOnClickListener {
            onItemClick(item, item.isRestricted())
        }
    }
    class Holder(val view: WatermarkItemView) :
        RecyclerView.ViewHolder(view)
}
