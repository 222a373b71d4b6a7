/*
 * Binds ThemeData items to ThemeItemView cells. Each bind sets a click handler that reports the
 * item as a selection change, picks a thumbnail, and then lets the view set its overlays from the
 * item.
 */
package com.evernote.ui.long_image.theme

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder
import org.jetbrains.anko.sdk27.coroutines.onClick

class ThemeItemBinder(val onSelect: (themeData: ThemeData, isSelectionChange: Boolean) -> Unit) :
    ItemViewBinder<ThemeData, ThemeItemBinder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: ThemeData) {
        val parent = holder.themeItemView
        // The handler is reset on each bind so a recycled cell selects the item it now shows.
        parent.onClick {
            onSelect(item, true)
        }
        // A bitmap already on the item wins; otherwise the VIP material's URL is used, and a null
        // URL clears the image.
        if (item.bitmaps?.thumbnail != null) {
            parent.setThumbnail(item.bitmaps?.thumbnail)
        } else {
            parent.setThumbnail(item.materialVip.entity?.thumbnail)
        }

        parent.setData(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val itemView = ThemeItemView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return Holder(
            itemView
        )
    }

    class Holder(val themeItemView: ThemeItemView) : RecyclerView.ViewHolder(themeItemView)
}
