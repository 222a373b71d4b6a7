/*
 * Handles a tap on a memo resource image: it records the memory card-click tracking event, then
 * opens MemoGalleryDetailActivity with a one-item list starting at index 0.
 */
package com.obnevio.lightnote.adapter.viewholder

import android.view.View
import android.widget.ImageView
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.activity.MemoGalleryDetailActivity
import com.obnevio.lightnote.util.LightNoteTracker

internal class MemoResClickListener(private val view: ImageView, private val res: MemoRes) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        LightNoteTracker.track(MemoryEventConfigurator)
        MemoGalleryDetailActivity.start(view.context, arrayListOf(res), 0)
    }
}
