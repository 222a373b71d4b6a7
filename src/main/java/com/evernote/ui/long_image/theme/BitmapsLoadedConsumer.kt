/*
 * Stores the loaded bitmaps on the theme first, so onLoaded runs with them already cached there.
 */
package com.evernote.ui.long_image.theme

import io.reactivex.functions.Consumer

internal class BitmapsLoadedConsumer(
    private val theme: ThemeData,
    private val callback: ThemeDownloadCallback
) : Consumer<ThemeBitmaps> {

    override fun accept(bitmaps: ThemeBitmaps) {
        theme.bitmaps = bitmaps
        callback.onLoaded(bitmaps)
    }
}
