/*
 * Lists recognised OCR characters as cells that can be selected one at a time or by range.
 * Selection is kept twice, in selectedPositions and in each OcrItem.isSelected, and every change
 * updates both and then notifies the changed rows. Clicks and long clicks are passed to an
 * optional ItemClickListener.
 */
package com.obnevio.lightnote.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.R

class OcrTextItemResultAdapter(val items: List<OcrItem>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A public set of selected indexes, kept in step with items[i].isSelected.
     */
    val selectedPositions = HashSet<Int>()
    var listener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ocr_text_result, parent, false)
        return OcrItemResultViewHolder(view)
    }

    /**
     * Toggles the same way as the click handler but does not call the listener.
     */
    fun toggleSelection(position: Int) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
            items[position].isSelected = false
        } else {
            selectedPositions.add(position)
            items[position].isSelected = true
        }
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as OcrItemResultViewHolder
        val item = items[position]

        // Placeholder cells are hidden and get no selection style.
        if (item.isPlaceHolder) {
            viewHolder.getTextView().visibility = View.GONE
        } else {
            viewHolder.getTextView().visibility = View.VISIBLE
            // Shows the recognised character.
            viewHolder.getTextView().text = item.char.toString()
            viewHolder.setSelectedState(item.isSelected)
        }

        // The lambda captures the position from bind time. It toggles that cell, then reports the
        // click to the listener.
        holder.itemView.setOnClickListener {


            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position)
                items[position].isSelected = false
            } else {
                selectedPositions.add(position)
                items[position].isSelected = true
            }
            notifyItemChanged(position)
            listener?.onItemClick(it, position)
        }

        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, position)
            // Returning false leaves the long press unconsumed, so the click listener can still
            // fire when the finger lifts and toggle the cell.
            return@setOnLongClickListener false
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // 批量选中和取消选中的方法
    fun setRangeSelected(startPosition: Int, endPosition: Int, isSelected: Boolean) {
        // The range is inclusive, for example 2..5 sets four items. An index outside items throws
        // IndexOutOfBoundsException.
        for (i in startPosition..endPosition) {
            if (isSelected) {
                items[i].isSelected = true
                selectedPositions.add(i)
            } else {
                items[i].isSelected = false
                selectedPositions.remove(i)
            }
        }
        // Example: start 2 and end 5 notify 4 rows from position 2.
        notifyItemRangeChanged(startPosition, endPosition - startPosition + 1)
    }
}
