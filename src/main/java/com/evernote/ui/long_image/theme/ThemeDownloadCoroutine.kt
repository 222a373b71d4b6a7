/*
 * Starts or reuses a theme's bitmap load when its item is tapped, choosing callback behavior from
 * downloadState. ThemeBitmapLoader runs on the io scheduler with results on the main thread, and
 * success marks the theme selected and calls onSelect.
 */
package com.evernote.ui.long_image.theme

import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal fun ThemeItemBinder.downloadThemeCoroutine(theme: ThemeData, holder: ThemeItemBinder.Holder) {
    // Tapping the theme that is already selected does nothing.
    if (theme.isSelected) {
        return
    }
    val downloadState = theme.downloadState
    // State 3 (downloading) gets no callback, so a repeat tap during a download starts no second
    // load.
    val callback: ThemeDownloadCallback? = when (downloadState) {
        // Not downloaded yet: download with progress
        2 -> object : ThemeDownloadCallback {

            override fun onLoaded(bitmaps: ThemeBitmaps) {
                theme.isSelected = true
                theme.downloadState = 1
                onSelect.invoke(theme, theme.isSelected)
            }

            override fun onProgress(progress: Int) {
                // The loader reports progress from the io thread, so view updates are posted to
                // the main thread.
                AndroidSchedulers.mainThread().scheduleDirect { holder.themeItemView.setProgress(progress) }
            }

            override fun onError(throwable: Throwable) {
                // Back to 2 so the next tap retries the download.
                theme.downloadState = 2
                holder.themeItemView.setData(theme)
                ToastUtils.makeToast(R.string.preview_long_image_download_theme_failed, Toast.LENGTH_SHORT).show()
            }
        }
        // Already downloaded: just load the bitmaps
        1 -> object : ThemeDownloadCallback {

            override fun onLoaded(bitmaps: ThemeBitmaps) {
                theme.isSelected = true
                onSelect.invoke(theme, theme.isSelected)
            }

            override fun onProgress(progress: Int) {}

            override fun onError(throwable: Throwable) {
                ToastUtils.makeToast(R.string.preview_long_image_download_theme_failed, Toast.LENGTH_SHORT).show()
            }
        }
        else -> null
    }
    if (callback != null) {
        Single.create(ThemeBitmapLoader(theme, holder.themeItemView, callback))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BitmapsLoadedConsumer(theme, callback), BitmapLoadErrorConsumer(callback))
        // Marks the theme as downloading until onLoaded sets 1 or onError resets it to 2.
        if (downloadState == 2) {
            theme.downloadState = 3
        }
    }
    holder.themeItemView.setData(theme)
}
