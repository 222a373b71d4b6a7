package com.obnevio.lightnote.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evernote.android.room.entity.Image
import com.obnevio.lightnote.R

/**
 * The pictures of a memo found by search, by their thumbnail addresses, at most maxCount of them.
 */
class PhotoGridAdapter(private val context: Context, private val images: List<Image>, private val maxCount: Int) : BaseAdapter() {

    override fun getCount(): Int = minOf(images.size, maxCount)

    override fun getItem(position: Int): Image = images[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val imageView = convertView as? ImageView ?: ImageView(context).apply {
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        Glide.with(context).load(getItem(position).thumbUrl).placeholder(R.drawable.vd_album_default).into(imageView)
        return imageView
    }
}
