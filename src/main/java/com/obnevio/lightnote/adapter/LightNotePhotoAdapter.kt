/*
 * BaseAdapter that shows the first maxCount photos of a memo and opens the full gallery when one
 * is tapped. Each cell's image is loaded by MemoImageLoader from its MemoRes. The click handler
 * wraps the whole photoList, not just the cells shown, and starts the gallery at the tapped
 * position.
 */
package com.obnevio.lightnote.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.R
import com.obnevio.lightnote.activity.MemoImgTextNoteGalleryActivity
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.util.MemoImageLoader

class LightNotePhotoAdapter(
    private val context: Context,
    private val photoList: MutableList<MemoRes>,
    private val maxCount: Int
) : BaseAdapter() {

    override fun getCount(): Int {
        // Caps the cell count: 9 photos with maxCount 3 give 3 cells, and 2 photos give 2.
        return if (photoList.size > maxCount) maxCount else photoList.size
    }

    override fun getItem(position: Int): Any {
        return photoList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView

        val viewHolder: VH
        // A new view stores its VH in tag and a recycled convertView reads it back, so tag must
        // always hold a VH.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_note_photo, parent, false)
            viewHolder = VH(view)
            view.tag = viewHolder
        } else {
            viewHolder = view.tag as VH
        }

        val memoRes = photoList[position]
        MemoImageLoader.loadImage(viewHolder.imageView, context, memoRes)

        view?.setOnClickListener {
            val wrapperList = photoList.map {
                MemoImgWrapper(memoRes = it)
            }
            // context must be an Activity, or this cast throws when the cell is tapped.
            MemoImgTextNoteGalleryActivity.start(context as Activity, ArrayList(wrapperList), position)
        }
        return view!!
    }

    class VH(view: View) {
        val imageView: ImageView = view.findViewById(R.id.iv_photo)
    }
}
