/*
 * Displays memo images in groups, with one outer list row per group and each row holding its own
 * grid of rounded thumbnails. The view model's pics LiveData supplies the groups. Its observer
 * copies them into memoGroups, refreshes the outer adapter and switches between the list and an
 * empty-state text. The outer adapter reads memoGroups both to bind rows and to answer the
 * sticky-header decoration, so the list must be replaced before notifyDataSetChanged is called.
 * Tapping a thumbnail opens the gallery detail screen with that group's images and the tapped
 * index.
 */
package com.obnevio.lightnote.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.MemoRes
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.MemoImageLoader
import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.viewmodel.MemoGalleryViewModel
import com.obnevio.lightnote.widget.calendar.dpToPx
import com.obnevio.lightnote.widget.decoration.StickDecoration
import com.obnevio.lightnote.widget.layoutmanager.MemoGalleryLayoutManager
import adapter.StickAdapter

class MemoGalleryActivity: BaseTitleBarActivity() {
    private val viewModel by viewModels<MemoGalleryViewModel>()

    /**
     * Each entry is (key, isStickyHeader, images). The key needs at least six characters because
     * it is cut into a four-character header text and a two-character row label.
     */
    private val memoGroups = mutableListOf<Triple<String, Boolean, List<MemoRes>>>()

    /**
     * This is created without synchronization, which fits its use on the main thread from onCreate
     * and the observer.
     */
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickAdapter {

            /**
             * Every inner grid shares this one pool, so thumbnail holders that scroll out of one
             * row can be reused by another row.
             */
            private val pool = RecyclerView.RecycledViewPool()

            override fun getItemCount(): Int {
                return memoGroups.size
            }

            override fun isStickyHeader(position: Int): Boolean {
                // Out-of-range positions are reported as non-headers instead of throwing.
                return position in memoGroups.indices && memoGroups[position].second
            }

            override fun getStickyHeaderText(position: Int): String {
                if (position in memoGroups.indices) {
                    // For the key "123456" the header text is "1234". Out-of-range positions yield
                    // an empty string.
                    return memoGroups[position].first.substring(0, 4)
                }
                return ""
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                holder as GalleryViewHolder
                val monthGroup = memoGroups[position]
                holder.itemView.apply {
                    // For the key "123456" the row label is "56", the characters at indices 4 and
                    // 5.
                    findViewById<AppCompatTextView>(R.id.tv_month).text = monthGroup.first.substring(4, 6)
                    findViewById<RecyclerView>(R.id.grid_view).apply {
                        // A fresh layout manager and adapter are built on every bind, so a
                        // recycled row never keeps the previous group's images.
                        layoutManager = MemoGalleryLayoutManager()
                        adapter = PicImageAdapter(monthGroup.third)
                        setRecycledViewPool(pool)
                    }

                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return GalleryViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_light_note_gallery_layout, parent, false))
            }

        }
    }

    override fun getTitleText(): String {
        return getString(R.string.memo_gallery_title)
    }

    override fun getLayoutId() = R.layout.activity_light_note_gallery

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.rv_gallery).apply {
            addItemDecoration(StickDecoration(this@MemoGalleryActivity))
            layoutManager = LinearLayoutManager(this@MemoGalleryActivity)
            adapter = this@MemoGalleryActivity.adapter
        }
        viewModel.pics.observe(this, Observer {
            // Null values are ignored, and the current list and visibility stay as they are.
            it?.let {
                memoGroups.clear()
                memoGroups.addAll(it)
                adapter.notifyDataSetChanged()
                if (it.isEmpty()) {
                    findViewById<AppCompatTextView>(R.id.tv_gallery_empty).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv_gallery).visibility = View.GONE
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_gallery_empty).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv_gallery).visibility = View.VISIBLE
                }
            }
        })
        // This runs after the observer is attached, and loaded groups reach the screen only
        // through pics.
        viewModel.requestJourneyPic()
        LightNoteTracker.track {
            "homepage".fillTrackParams("page_shown",
                "album", "show")
        }
    }

    private class GalleryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class PicImageAdapter(val list: List<MemoRes>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            // Holders from onCreateViewHolder always wrap a RoundedImageView, so this branch is
            // the normal path.
            if (itemView is RoundedImageView) {
                (itemView).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    cornerRadius = dpToPx(10).toFloat()
                    setOnClickListener {
                        // Passes the whole group together with the tapped index.
                        MemoGalleryDetailActivity.start(it.context, list as ArrayList<MemoRes>, position)
                    }
                }
                // Radius 0f is passed here, while the rounding comes from the 10dp cornerRadius
                // set on the view above.
                MemoImageLoader.loadImage(itemView, itemView.context, list[position], radius = 0f)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val imageView = RoundedImageView(parent.context)
            // Each image fills the cell its grid's layout manager gives it, inset by 2dp on every
            // side.
            imageView.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                dpToPx(2).let {
                    leftMargin = it
                    rightMargin = it
                    topMargin = it
                    bottomMargin = it
                }
            }
            return object : RecyclerView.ViewHolder(imageView){}
        }

    }
}
