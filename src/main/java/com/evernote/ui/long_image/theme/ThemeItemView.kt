/*
 * Draws one theme cell: a thumbnail with overlays for loading, download, selection and a VIP
 * badge. setData first hides those overlays, then shows only the ones the theme's download state,
 * selection and unlock status need, so rebinding leaves no stale overlay. Thumbnails come from an
 * in-memory bitmap or from a URL loaded through Glide, and setProgress drives the ring during a
 * download.
 */
package com.evernote.ui.long_image.theme

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.long_image.RingProgressView
import com.obnevio.lightnote.R

class ThemeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.long_image_preview_theme_item, this)
    }

    fun setData(themeData: ThemeData) {
        findViewById<View>(R.id.gray_background).visibility = View.GONE
        findViewById<RingProgressView>(R.id.loading).visibility = View.GONE
        findViewById<ImageView>(R.id.download).visibility = View.GONE
        findViewById<ImageView>(R.id.selected).visibility = View.GONE

        // In progress shows the ring over the gray background, not downloaded shows the download
        // icon, and any other state adds nothing.
        when (themeData.downloadState) {
            DownloadState.InProgress -> {
                findViewById<RingProgressView>(R.id.loading).visibility =
                    View.VISIBLE
                findViewById<View>(R.id.gray_background).visibility = View.VISIBLE
            }
            DownloadState.NotDownloaded -> {
                findViewById<ImageView>(R.id.download).visibility = View.VISIBLE
            }
            else -> {
            }
        }

        // Applied after the download state, so a selected cell keeps the gray background whether
        // or not a download runs.
        if (themeData.isSelected) {
            findViewById<View>(R.id.gray_background).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.selected).visibility = View.VISIBLE
        }

        // The badge is not reset above, so it is set in both directions here.
        findViewById<ImageView>(R.id.vip_badge).visibility = if (themeData.isUnlocked().not()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setProgress(progress: Int) {
        findViewById<RingProgressView>(R.id.loading).setCurrentProgress(progress)
    }

    fun setThumbnail(thumbnail: String?) {
        // A null URL cancels any pending load and clears the image, so a recycled view never
        // keeps an old thumbnail.
        if (thumbnail == null) {
            findViewById<ImageView>(R.id.thumbnail).let {
                Glide.with(it).clear(it)
                it.setImageBitmap(null)
            }
            return
        }
        // The headers from AuthHeaderProvider are attached to the image request.
        val glideUrl = GlideUrl(thumbnail, AuthHeaderProvider)

        val options =
            RequestOptions().placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default).centerCrop()

        findViewById<ImageView>(R.id.thumbnail).let {
            Glide.with(it).load(glideUrl).apply(options).into(it)
        }
    }

    fun setThumbnail(thumbnail: Bitmap?) {
        // A null bitmap leaves the current image in place, unlike the URL overload.
        if (thumbnail != null) {
            findViewById<ImageView>(R.id.thumbnail).setImageBitmap(thumbnail)
        }
    }
}
