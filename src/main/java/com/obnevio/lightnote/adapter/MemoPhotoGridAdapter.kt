package com.obnevio.lightnote.adapter

import android.content.Context
import android.widget.ImageView
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.util.MemoImageLoader

/**
 * The pictures of a memo card, from the memo's resources.
 */
class MemoPhotoGridAdapter(context: Context, resources: List<MemoRes>, maxCount: Int) : CardPictureGridAdapter<MemoRes>(context, resources, maxCount) {
    override fun load(imageView: ImageView, item: MemoRes) {
        MemoImageLoader.loadImage(imageView, context, item)
    }
}
