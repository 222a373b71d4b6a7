/*
 * Binds VipThemeData items to an EmptyMaterialView in a multi-type list. Each cell always shows
 * the VIP badge, mirrors the item's selection and passes the bound item to the supplied listener
 * when tapped.
 */
package com.evernote.ui.long_image.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.long_image.EmptyMaterialView
import me.drakeet.multitype.ItemViewBinder

class EmptyThemeItemBinder(val clickListener: (VipThemeData) -> Unit) :
    ItemViewBinder<VipThemeData, EmptyThemeItemBinder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(EmptyMaterialView(parent.context))
    }

    override fun onBindViewHolder(holder: Holder, item: VipThemeData) {
        holder.materialView.apply {
            // The listener is replaced on every bind, so a recycled view reports the item it
            // currently shows.
            setOnClickListener { clickListener(item) }
            setVipBadge(true)
            setSelected(item.isSelected)
        }
    }

    class Holder(val materialView: EmptyMaterialView) : RecyclerView.ViewHolder(materialView)
}
