/*
 * Pages full screen through the MemoImgWrapper pictures passed in the intent, using the same
 * layout and the shared showGalleryPages as MemoGalleryDetailActivity. Its more button is hidden,
 * so this screen offers no menu actions. start writes the list and position extras that onCreate
 * and showGalleryPages read.
 */
package com.obnevio.lightnote.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.MemoImgTextNoteGalleryAdapter
import com.obnevio.lightnote.bean.MemoImgWrapper

/**
 * The pictures of the memo being written or read, at full size, paged from the one tapped.
 */
class MemoImgTextNoteGalleryActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity, pictures: ArrayList<MemoImgWrapper>, position: Int) {
            activity.startActivity(Intent(activity, MemoImgTextNoteGalleryActivity::class.java)
                .putParcelableArrayListExtra("extra_gallery_pictures", pictures)
                .putExtra("extra_gallery_position", position))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_memo_gallery_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives an empty list, so the pager has no pages and the title reads
        // "1/0".
        val pictures = intent.getParcelableArrayListExtra<MemoImgWrapper>("extra_gallery_pictures") ?: arrayListOf()
        // No listener is set on the more button here; hiding it leaves only back and paging.
        findViewById<ImageView>(R.id.iv_more).visibility = android.view.View.GONE
        showGalleryPages(MemoImgTextNoteGalleryAdapter(pictures), pictures.size)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun isPinLockable(): Boolean = false
}
