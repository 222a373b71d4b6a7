/*
 * Pages through the MemoRes list passed in the intent, starting at the given position; taps on the
 * more button go to GalleryMoreMenuClickListener. Saving goes through the view model: when its
 * state posts a non-zero status, the activity hides the progress bar, decodes state.filePath if
 * the status is 1, inserts the bitmap into the system image store and shows a toast with the
 * result. showGalleryPages is shared with MemoImgTextNoteGalleryActivity and reads the start
 * position from the same extra that start writes.
 */
package com.obnevio.lightnote.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evernote.android.room.entity.MemoRes
import com.evernote.ui.gallery.GalleryViewPager
import com.evernote.util.ToastUtils
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.LightNoteGalleryAdapter
import com.obnevio.lightnote.viewmodel.MemoGalleryDetailViewModel
import com.obnevio.lightnote.widget.GalleryOperatePopup
import com.obnevio.lightnote.widget.dismissProgressBar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A memo picture at full size, paged through the pictures it was opened with. Its menu saves the
 * picture or opens the memo it belongs to.
 */
class MemoGalleryDetailActivity : BaseActivity() {

    companion object {
        /**
         * These extra keys must match the ones read in onCreate and showGalleryPages.
         */
        fun start(context: Context, pictures: ArrayList<MemoRes>, position: Int) {
            context.startActivity(Intent(context, MemoGalleryDetailActivity::class.java)
                .putParcelableArrayListExtra("extra_gallery_pictures", pictures)
                .putExtra("extra_gallery_position", position))
        }
    }

    internal val viewModel by viewModels<MemoGalleryDetailViewModel>()
    internal var moreMenu: GalleryOperatePopup? = null
    /**
     * Filled once in onCreate from the intent; the adapter holds this same list.
     */
    internal val galleryPicList = mutableListOf<MemoRes>()
    /**
     * Lazy without locking; it is first used in onCreate, on the main thread.
     */
    internal val galleryAdapter by lazy(LazyThreadSafetyMode.NONE) { LightNoteGalleryAdapter(galleryPicList) }

    override fun getLayoutId(): Int = R.layout.activity_memo_gallery_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra leaves the list empty; the pager then has no pages and the title reads
        // "1/0".
        intent.getParcelableArrayListExtra<MemoRes>("extra_gallery_pictures")?.let { galleryPicList.addAll(it) }
        showGalleryPages(galleryAdapter, galleryPicList.size)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(GalleryMoreMenuClickListener(this))
        // The observer runs for every posted state; status 0 means there is nothing to handle.
        viewModel.stateLiveData.observe(this) { state ->
            if (state.status != 0) {
                dismissProgressBar()
                // The memo's copy goes to the phone's pictures, named as the other saved pictures are.
                val name = getString(R.string.app_name) + SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
                // A status other than 0 or 1 skips decoding and reports failure, as does a file
                // that cannot be decoded.
                val picture = if (state.status == 1) BitmapFactory.decodeFile(state.filePath) else null
                // insertImage returns null when the insert fails, which counts as not saved. The
                // name is the app name followed by 14 timestamp digits, so two saves within the
                // same second get the same title.
                val saved = picture != null && MediaStore.Images.Media.insertImage(contentResolver, picture, name, name) != null
                ToastUtils.showToast(if (saved) R.string.memo_gallery_saved else R.string.memo_gallery_save_failed)
                // Handled: a viewer rebuilt when the phone turns is handed this state again and saves nothing.
                state.status = 0
            }
        }
    }

    override fun isPinLockable(): Boolean = false
}

/**
 * Pages through a gallery from the picture the screen was opened at, titled "n/count".
 */
internal fun Activity.showGalleryPages(pages: PagerAdapter, count: Int) {
    // The title shows 1-based positions out of the count given.
    val title = findViewById<TextView>(R.id.tv_gallery_title)
    findViewById<GalleryViewPager>(R.id.gallery_view_pager).apply {
        adapter = pages
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // count is taken once, so the title assumes the adapter's size stays the same
                // after this call.
                title.text = "${position + 1}/$count"
            }
        })
        // The requested position is clamped into the page range. With 4 pictures, 9 becomes 3 and
        // shows "4/4", and a negative value becomes 0. With no pictures, the position is 0.
        val position = intent.getIntExtra("extra_gallery_position", 0).coerceIn(0, maxOf(0, count - 1))
        currentItem = position
        title.text = "${position + 1}/$count"
    }
}
