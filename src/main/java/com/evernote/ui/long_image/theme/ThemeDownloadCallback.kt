/*
 * Receives the result, percentage progress or failure of one theme bitmap load.
 */
package com.evernote.ui.long_image.theme

internal interface ThemeDownloadCallback {

    fun onLoaded(bitmaps: ThemeBitmaps)

    fun onProgress(progress: Int)

    fun onError(throwable: Throwable)
}
