/*
 * Pages through memo images in a ViewPager, inflating one gallery layout for each entry of
 * memoResList. Each page shows either a MemoRes through loadMemoRes or an album file path through
 * Glide, with a default placeholder. It then attaches a PhotoViewAttacher that reports taps and
 * long presses back to this adapter. The inflated root view is the page key: instantiateItem adds
 * and returns it, isViewFromObject compares against it, and destroyItem removes it.
 */
package com.obnevio.lightnote.adapter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.obnevio.album.widget.AttacherImageView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.util.loadMemoRes
import uk.co.senab.photoview.PhotoViewAttacher

class MemoImgTextNoteGalleryAdapter(private val memoResList: List<MemoImgWrapper>) :
    PagerAdapter(), PhotoViewAttacher.OnViewTapListener, View.OnLongClickListener {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return memoResList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val rootView =
            View.inflate(container.context, R.layout.item_light_note_gallery_preview_layout, null)
        val memoWrapper = memoResList[position]

        val attacherImageView: AttacherImageView =
            rootView.findViewById(R.id.album_preview_image)


        // memoRes wins when both sources are set. The album path is only used when memoRes is null
        // and the path is not. With neither, the image stays blank but still gets an attacher.
        when {
            memoWrapper.memoRes != null -> {
                memoWrapper.memoRes.takeIf { it != null }
                    ?.let {
                        attacherImageView.loadMemoRes(
                            attacherImageView.context,
                            it
                        )
                    }
            }
            memoWrapper.albumFile != null && memoWrapper.albumFile.path != null -> {
                // 如果是相册图片
                Glide.with(attacherImageView.context)
                    .load(Uri.parse(memoWrapper.albumFile?.path))
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default)
                    .into(attacherImageView)
            }
        }
        // A new attacher is made for every page whatever was loaded, and the view keeps it through
        // setAttacher.
        val photoViewAttacher = PhotoViewAttacher(attacherImageView)
        photoViewAttacher.setOnViewTapListener(this)
        photoViewAttacher.setOnLongClickListener(this)

        attacherImageView.setAttacher(photoViewAttacher)

        container.addView(rootView)
        return rootView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * Taps on a page are received but do nothing.
     */
    override fun onViewTap(view: View?, x: Float, y: Float) {
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    override fun onLongClick(view: View?): Boolean {
        return false
    }
}
