/*
 * Runs the share for a tapped target. CopyLink goes straight to ShareManager.shareByCopyLink, and
 * other targets go to ShareManager.share. When the ShareInfo has an image, Glide loads it first,
 * and the result becomes either a local PNG path or thumbnail bytes on the ShareInfo before
 * sharing. The dialog is dismissed and the channel tracked as soon as invoke starts any load, so
 * the Glide callbacks, and with them the share itself, may run after the dialog has closed.
 */
package com.evernote.share

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

import app.share.ShareManager
import com.bumptech.glide.Glide
import com.evernote.util.FileUtils
import com.evernote.util.TextHighlightUtil

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.io.ByteArrayOutputStream
import java.io.File

import share.ShareTarget

class ShareChannelClickHandler(private val dialog: ActivityShareDialog): (ShareTarget) -> Unit{

    override fun invoke(channel: ShareTarget) {
        if (channel == ShareTarget.CopyLink) {
            ShareManager.getInstance().shareByCopyLink(
                dialog.getHostActivity(),
                channel,
                ActivityShareDialog.getShareInfo(dialog)
            )
        } else {

            // With no image, the share happens at once and ShareInfo is left unchanged.
            if (!TextHighlightUtil.isEmpty(ActivityShareDialog.getShareInfo(dialog).image)) {
                Glide.with(dialog.context)
                    .load(ActivityShareDialog.getShareInfo(dialog).image)
                    .into(object : CustomTarget<Drawable>() {
                        // If the load fails, the share goes ahead with ShareInfo unchanged.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            ShareManager.getInstance().share(
                                dialog.getHostActivity(),
                                channel, ActivityShareDialog.getShareInfo(dialog)
                            )
                        }

                        // Clearing the target, as when the activity ends, shares nothing.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            // Clearing image means any later invoke on this same ShareInfo takes
                            // the no-image branch instead of loading again.
                            ActivityShareDialog.getShareInfo(dialog).image = ""
                            // A drawable that is not a BitmapDrawable, such as an animated GIF's, is
                            // drawn into a new bitmap.
                            var bitmap = (resource as? BitmapDrawable)?.bitmap ?: resource.toBitmap()
                            // Scale thumbnails above 64 KB down to roughly that size
                            if (bitmap.byteCount > 65536
                                && !ActivityShareDialog.getShareInfo(dialog).isMsgTypeImg()
                            ) {
                                // size is the factor that brings the pixel data to about 64 KB: a
                                // 262144-byte bitmap gives sqrt(4) = 2, so width and height halve
                                // and the byte count falls to about 65536.
                                val size =
                                    Math.sqrt((bitmap.byteCount.toDouble() * 1.0 / 65536).toDouble())
                                bitmap = Bitmap.createScaledBitmap(
                                    bitmap,
                                    (bitmap.width / size).toInt(), (bitmap.height / size).toInt(),
                                    true
                                )
                            }
                            val byteArrayOutputStream = ByteArrayOutputStream()
                            bitmap.compress(
                                Bitmap.CompressFormat.PNG, 100,
                                byteArrayOutputStream
                            )
                            // For image messages the unscaled bitmap is written to one fixed file
                            // name under the app's external files directory, so each such share
                            // overwrites the last one; other messages carry the PNG bytes as
                            // thumbData.
                            if (ActivityShareDialog.getShareInfo(dialog).isMsgTypeImg()) {
                                val localFile = File(
                                    dialog.context.getExternalFilesDir(null),
                                    "activity_share.png"
                                )
                                FileUtils.saveBitmap(
                                    bitmap,
                                    localFile
                                )
                                ActivityShareDialog.getShareInfo(dialog).imageLocalPath =
                                    localFile.absolutePath
                            } else {
                                ActivityShareDialog.getShareInfo(dialog).thumbData =
                                    byteArrayOutputStream.toByteArray()
                            }
                            ShareManager.getInstance().share(
                                dialog.getHostActivity(),
                                channel, ActivityShareDialog.getShareInfo(dialog)
                            )
                        }

                    })

            } else {
                ShareManager.getInstance().share(
                    dialog.getHostActivity(),
                    channel, ActivityShareDialog.getShareInfo(dialog)
                )
            }
        }
        // These run right after the share is started, not after the image load finishes.
        dialog.dismiss()
        dialog.trackShareChannel(channel)
    }

}
