/*
 * On click, wraps each MemoRes in the adapter's memoResList in a MemoImgWrapper and opens the
 * gallery on the full list. It starts at the position fixed when the listener was created, and the
 * adapter's context must be an Activity.
 */
package com.obnevio.lightnote.adapter

import android.app.Activity
import android.view.View
import com.obnevio.lightnote.activity.MemoImgTextNoteGalleryActivity
import com.obnevio.lightnote.bean.MemoImgWrapper

internal class PhotoPreviewClickListener(
    private val adapter: LightNotePhotoPreviewAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val wrapperList = adapter.memoResList.map {
            MemoImgWrapper(memoRes = it)
        }
        MemoImgTextNoteGalleryActivity.start(adapter.context as Activity, ArrayList(wrapperList), position)
    }
}
