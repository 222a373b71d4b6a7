/*
 * CardPictureGridAdapter caps a grid at maxCount items and reuses ImageView cells sized to the
 * GridView's column width, leaving the fetching of each picture to load. PhotoGridAdapter fills
 * cells with Image thumbnails through Glide.
 */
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
 * A grid of a memo card's pictures, at most maxCount of them, each loaded into its cell by load.
 */
abstract class CardPictureGridAdapter<T>(
    protected val context: Context,
    private val items: List<T>,
    private val maxCount: Int
) : BaseAdapter() {

    abstract fun load(imageView: ImageView, item: T)

    /**
     * With 7 items and maxCount 4, the grid shows 4 and the rest are never bound; a maxCount of 0
     * or less shows none.
     */
    override fun getCount(): Int = minOf(items.size, maxCount)

    override fun getItem(position: Int): T = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A reused cell keeps the layout params it was given when first created.
        val imageView = convertView as? ImageView ?: ImageView(context).apply {
            // The height equals the column width when the parent is a GridView with a positive
            // column width, which together with the MATCH_PARENT width gives square cells;
            // otherwise the height wraps its content.
            val side = (parent as? android.widget.GridView)?.columnWidth?.takeIf { it > 0 } ?: AbsListView.LayoutParams.WRAP_CONTENT
            layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Called for new and reused cells alike, so load must replace whatever a recycled view
        // still shows.
        load(imageView, getItem(position))
        return imageView
    }
}

/**
 * The pictures of a memo found by search, by their thumbnail addresses.
 */
class PhotoGridAdapter(context: Context, images: List<Image>, maxCount: Int) : CardPictureGridAdapter<Image>(context, images, maxCount) {
    override fun load(imageView: ImageView, item: Image) {
        // Glide clears an earlier request on a recycled view when a new one is set into it; the
        // placeholder shows until thumbUrl loads.
        Glide.with(context).load(item.thumbUrl).placeholder(R.drawable.vd_album_default).into(imageView)
    }
}
