package com.evernote.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import dagger.internal.Factory

/** Loads a card's picture from its address into a view; no address leaves the view empty. */
class CardImageLoader {
    fun load(view: ImageView, url: String?) {
        if (url.isNullOrEmpty()) {
            view.setImageDrawable(null)
        } else {
            Glide.with(view).load(url).into(view)
        }
    }
}

class CardImageLoaderFactory private constructor() : Factory<CardImageLoader> {
    override fun get(): CardImageLoader = CardImageLoader()

    companion object {
        @JvmStatic
        fun create(): CardImageLoaderFactory = CardImageLoaderFactory()
    }
}
