/*
 * Shows a memo's picture in an ImageView, preferring the copy on disk and otherwise fetching it
 * from the resource service with the account's auth header. Either source goes through one of two
 * Glide paths. The ratio path decodes a bitmap into ScaledImageTarget, which resizes the view to a
 * fixed width while keeping the picture's aspect ratio. The normal path center-crops the picture
 * and rounds its corners. Both paths show the same placeholder and error drawable. If there is no
 * local file and either there is no hash or isLoggedIn returns false, Glide is never called and
 * the view is left as it was.
 */
package com.obnevio.lightnote.util

import android.content.Context
import android.widget.ImageView
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.evernote.android.room.entity.MemoRes
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.widget.calendar.dpToPx
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import java.io.File
import java.net.URL

/** Loads a memo's picture into this view. */
fun ImageView.loadMemoRes(context: Context, memoRes: MemoRes) = MemoImageLoader.loadImage(this, context, memoRes)

object MemoImageLoader {

    // radius defaults to 6 dp converted to pixels, and the ratio path is taken only when isRatio
    // is true and windowWidth is nonzero.
    fun loadImage(
        view: ImageView, context: Context, photoRes: MemoRes, isRatio: Boolean = false,
        radius: Float = dpToPx(6).toFloat(),
        isIcon: Boolean = false, windowWidth: Int = 0
    ) {
        // The local path depends on both the memo guid and the resource, so the same resource
        // under another memo is looked up separately.
        val filePath = MemoResourceStorage.getResourceFilePath(photoRes.memoGuid, photoRes)
        val fileTmp = File(filePath)
        // Icons get RoundedCorners; other images get rounded corners with the given radius.
        // Both are center-cropped.
        val transformation = if (isIcon) {
            MultiTransformation(CenterCrop(), RoundedCorners(100))
        } else {
            MultiTransformation(CenterCrop(), GranularRoundedCorners(radius, radius, radius, radius))
        }
        //资源已下载过，直接加载显示
        if (fileTmp.exists()) {
            // The ratio path applies only the rounded corners and ignores transformation, because
            // center-cropping would fight the view's resizing to the bitmap's proportions.
            if (isRatio && windowWidth != 0) {
                Glide.with(context)
                    .asBitmap()
                    .load(fileTmp)
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default)
                    .transform(
                        GranularRoundedCorners(
                            radius,
                            radius,
                            radius,
                            radius
                        ))
                    .into(ScaledImageTarget(view, windowWidth, view))
            } else {
                Glide.with(context)
                    .load(fileTmp)
                    .placeholder(R.drawable.vd_album_default)
                    .error(R.drawable.vd_album_default)
                    .transform(transformation)
                    .into(view)
            }
            AppUtils.logInfo("MemoImageUtils_ file is " + fileTmp.path)
        } else {
            val fileHash = photoRes.hash
            // With no hash there is nothing to fetch, so only a log line is written and the view
            // keeps its previous content.
            if (fileHash.isNullOrEmpty()) {
                AppUtils.logInfo("MemoImageUtils_ fileHash is null")
            } else {
                //异步下载后展示图片
                val resServicePath = MemoResourceStorage.buildResourceUrl(photoRes, true)
                // Remote loading needs an account, since AuthHeaderProvider reads the current
                // account's token.
                if (app.text.AppStringHelper.isLoggedIn("Global.accountManager()")) {
                    // URL throws on a malformed resServicePath. Glide keys its cache on the URL
                    // string, not on the headers, so the token does not split cache entries.
                    val glideUrl = GlideUrl(URL(resServicePath), AuthHeaderProvider)
                    if (isRatio && windowWidth != 0) {
                        Glide.with(context)
                            .asBitmap()
                            .load(glideUrl)
                            .placeholder(R.drawable.vd_album_default)
                            .error(R.drawable.vd_album_default)
                            .transform(
                                GranularRoundedCorners(
                                    radius,
                                    radius,
                                    radius,
                                    radius
                                ))
                            .into(ScaledImageTarget(view, windowWidth, view))
                    } else {
                        Glide.with(context)
                            .load(glideUrl)
                            .placeholder(R.drawable.vd_album_default)
                            .error(R.drawable.vd_album_default)
                            .transform(transformation)
                            .into(view)
                    }
                    AppUtils.logInfo("MemoImageUtils_ resServicePath is $resServicePath")
                }
            }
        }
    }

}
