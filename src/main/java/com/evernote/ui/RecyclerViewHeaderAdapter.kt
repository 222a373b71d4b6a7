/*
 * Adapts a data list for RecyclerView, with a list of header views placed before the data rows.
 * Adapter positions below headers.size are header rows, each drawn by placing the matching view
 * into a generic container holder; later positions are shifted down by headers.size to reach the
 * data list. Subclasses supply data view types, holders, binding and a data-only DiffUtil
 * callback. updateData wraps that callback in HeaderDiffCallback so header positions are counted,
 * then swaps the list and dispatches the changes.
 */
package com.evernote.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.Global
import com.evernote.util.ViewUtil
import com.obnevio.lightnote.R

abstract class RecyclerViewHeaderAdapter<T>(private var data: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Header views in display order: index i is shown at adapter position i, and the list size is
     * the offset between adapter positions and data indices.
     */
    private val headers: MutableList<View> = mutableListOf()

    /**
     * Valid only for non-header positions: with 2 headers, position 5 returns data[3], while
     * position 1 would give a negative index and throw.
     */
    protected fun getItem(position: Int): T {
        return data[position - headers.size]
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position < headers.size -> {
                TYPE_HEADER
            }
            else -> {
                // Sanity-check that the subclass doesn't return a value equal to TYPE_HEADER
                getDataItemViewType(position)
                        .let { itemViewType ->
                            if (itemViewType == TYPE_HEADER && Global.features().isDisabled) {
                                // A data type equal to TYPE_HEADER would make onCreateViewHolder
                                // build a header holder for a data row; the exception is thrown
                                // only while Global.features().isDisabled is true, otherwise the
                                // value is returned unchanged.
                                throw RuntimeException("internalGetItemViewType() returned value equivalent to TYPE_HEADER")
                            }
                            itemViewType
                        }
            }
        }
    }

    fun updateData(newData: List<T>) {
        // Headers are passed as both the old and the new list, so the diff treats every header as
        // unchanged and only data rows can move, change, appear or disappear.
        val diffCallback = HeaderDiffCallback(
                oldHeaderList = headers,
                newHeaderList = headers,
                dataDiffCallback = createDiffCallback(data, newData)
        )
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // data is replaced before dispatching because the notify calls lead RecyclerView to read
        // getItemCount and bind rows against the new list.
        data = newData

        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Receives the raw adapter position with headers included; getItem does the subtraction.
     */
    abstract fun getDataItemViewType(position: Int): Int

    abstract fun createDiffCallback(oldList: List<T>, newList: List<T>): DiffUtil.Callback

    abstract fun bindDataViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int)

    abstract fun createDataViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder

    override fun getItemCount(): Int {
        return headers.size + data.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolderItem) {
            holder.itemView
                    .let { it as ViewGroup }
                    .apply {
                        // Clearing the container first keeps a recycled holder from showing its
                        // previous header beside the new one; the cast above needs the header row
                        // layout's root to be a ViewGroup.
                        removeAllViews()
                        headers[position]
                                .also { ViewUtil.prepare(it) }
                                .let { addView(it) }
                    }
        }
        else {
            bindDataViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolderItem(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_header_row,
                    parent,
                    false
                )
            )
            else -> createDataViewHolder(parent, viewType)
        }
    }

    /**
     * Lifts a data-only DiffUtil callback to the adapter's combined positions. Sizes add the
     * header count, and positions past the headers are shifted before delegating: with 1 header,
     * old data of 3 and new data of 4, the sizes are 4 and 5, and old 2 against new 3 is checked
     * as data 1 against data 2.
     */
    class HeaderDiffCallback(
        private val oldHeaderList: List<View>,
        private val newHeaderList: List<View>,
        private val dataDiffCallback: DiffUtil.Callback
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return dataDiffCallback.oldListSize + oldHeaderList.size
        }

        override fun getNewListSize(): Int {
            return dataDiffCallback.newListSize + newHeaderList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val isOldItemPositionHeader = oldItemPosition < oldHeaderList.size
            val isNewItemPositionHeader = newItemPosition < newHeaderList.size

            return when {
                // View does not override equals, so two header positions match only when they hold
                // the same view object.
                isOldItemPositionHeader && isNewItemPositionHeader -> {
                    oldHeaderList[oldItemPosition] == newHeaderList[newItemPosition]
                }
                isOldItemPositionHeader || isNewItemPositionHeader -> {
                    false
                }
                else -> {
                    dataDiffCallback.areItemsTheSame(oldItemPosition - oldHeaderList.size, newItemPosition - newHeaderList.size)
                }
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val isOldItemPositionHeader = oldItemPosition < oldHeaderList.size
            val isNewItemPositionHeader = newItemPosition < newHeaderList.size
            return when {
                isOldItemPositionHeader && isNewItemPositionHeader -> {
                    oldHeaderList[oldItemPosition] == newHeaderList[newItemPosition]
                }
                isOldItemPositionHeader || isNewItemPositionHeader -> {
                    false
                }
                else -> {
                    dataDiffCallback.areContentsTheSame(oldItemPosition - oldHeaderList.size, newItemPosition - newHeaderList.size)
                }
            }
        }
    }

    class HeaderViewHolderItem(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val TYPE_HEADER = 0
    }
}
