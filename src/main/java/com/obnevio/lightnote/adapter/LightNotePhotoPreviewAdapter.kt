/*
 * Shows memo images in a RecyclerView, never more than maxCount rows. Each row inflates
 * item_note_preview_photo. Its iv_photo view, the adapter's context and the MemoRes at that
 * position go to MemoImageLoader, and the row gets a PhotoPreviewClickListener built from this
 * adapter and the position. context and memoResList are lateinit, so both must be assigned before
 * the list is first laid out.
 */
package com.obnevio.lightnote.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.MemoImageLoader

class LightNotePhotoPreviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal lateinit var context: Context
    internal lateinit var memoResList: List<MemoRes>
    internal var maxCount: Int = 0

    override fun getItemCount(): Int {
        // Caps the row count: with 8 resources and maxCount 3 only positions 0 to 2 are bound, and
        // leaving maxCount at its default 0 shows no rows at all.
        return if (memoResList.size > maxCount) {
            maxCount
        } else {
            memoResList.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val memoRes = memoResList[position]
        MemoImageLoader.loadImage(
            holder.itemView.findViewById<ImageView>(R.id.iv_photo),
            context,
            memoRes
        )
        holder.itemView.setOnClickListener(PhotoPreviewClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_note_preview_photo, parent, false)
        return VH(itemView)
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
