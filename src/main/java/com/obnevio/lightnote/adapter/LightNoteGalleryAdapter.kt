/*
 * Pages through a list of memo resources in a ViewPager, one image per page. instantiateItem
 * inflates a page, loads the resource through MemoImageLoader with no corner radius, wraps the
 * image in a PhotoViewAttacher whose tap and long-press callbacks come back to this adapter, and
 * adds the page to the container. The returned page view is also the key that isViewFromObject
 * matches and destroyItem removes.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.room.entity.MemoRes
import com.obnevio.album.widget.AttacherImageView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.MemoImageLoader
import uk.co.senab.photoview.PhotoViewAttacher

/**
 * 图片预览
 */
class LightNoteGalleryAdapter(private val memoResList: MutableList<MemoRes>) : PagerAdapter(), PhotoViewAttacher.OnViewTapListener,
    View.OnLongClickListener {

    private var options: RequestOptions

    init {
        options = RequestOptions()
            .placeholder(R.drawable.vd_album_default)
            .error(R.drawable.vd_album_default)
            .fitCenter()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Page count follows the list size at the time of the call.
     */
    override fun getCount(): Int {
        return memoResList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(container.context, R.layout.item_light_note_gallery_preview_layout, null)
        val imageView = view.findViewById<AttacherImageView>(R.id.album_preview_image)
        val context = imageView.context
        MemoImageLoader.loadImage(imageView, context, memoResList[position], radius = 0f)
        val attacher = PhotoViewAttacher(imageView)
        attacher.setOnViewTapListener(this)
        attacher.setOnLongClickListener(this)
        imageView.setAttacher(attacher)
        container.addView(view)
        return view
    }


    /**
     * Each page's key is its own view, so equality decides which page a view belongs to.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }


    override fun onViewTap(view: View, x: Float, y: Float) {}

    /**
     * Returning false leaves the long press unconsumed.
     */
    override fun onLongClick(view: View): Boolean {
        return false

    }

}
