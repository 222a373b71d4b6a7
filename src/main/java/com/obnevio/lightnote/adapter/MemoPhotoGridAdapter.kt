package com.obnevio.lightnote.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.util.MemoImageLoader

/**
 * The pictures of a memo card, at most maxCount of them, each a square the width of its column.
 */
class MemoPhotoGridAdapter(private val context: Context, private val resources: List<MemoRes>, private val maxCount: Int) : BaseAdapter() {

    override fun getCount(): Int = minOf(resources.size, maxCount)

    override fun getItem(position: Int): MemoRes = resources[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val imageView = convertView as? ImageView ?: ImageView(context).apply {
            val side = (parent as? android.widget.GridView)?.columnWidth?.takeIf { it > 0 } ?: AbsListView.LayoutParams.WRAP_CONTENT
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        MemoImageLoader.loadImage(imageView, context, getItem(position))
        return imageView
    }
}
