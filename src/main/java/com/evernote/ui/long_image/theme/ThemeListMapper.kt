/*
 * Converts material entries into theme items and tags each with a download state, based on whether
 * its thumbnail is already in the Glide cache. It then fills the supplied result list, either with
 * only the themes matching selectedIds or with all of them. The first placeholder theme gets
 * bundled background and card bitmaps and is marked selected and downloaded. The same result
 * instance that was passed in is returned, with the new items appended.
 */
package com.evernote.ui.long_image.theme

import android.graphics.BitmapFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip
import java.io.File

internal class ThemeListMapper<T : Any, R : MutableList<ThemeData>>(
    private val viewModel: ThemeViewModel,
    private val selectedIds: ArrayList<Int>,
    private val result: R,
) :
    io.reactivex.functions.Function<T, R> {
    override fun apply(materialVips: T): R {
        materialVips as ArrayList<MaterialVip<LargeImageTheme>>
        val themes =
            materialVips.map {
                // An entry with a null or empty thumbnail gets state 1 without any cache lookup.
                val noThumb =
                    if (it.entity?.thumbnail.isNullOrEmpty()) 1 else 0
                if (noThumb == 0) {
                    // Only looks in the cache, so a missing file means the thumbnail is not downloaded yet
                    val item: File? = try {
                        // submit().get() blocks the calling thread until the cache-only lookup
                        // finishes; any failure, including a cache miss, is caught and treated as
                        // null.
                        Glide
                            .with(Evernote.getEvernoteApplicationContext())
                            .asFile()
                            .load(it.entity?.thumbnail)
                            .apply(RequestOptions().onlyRetrieveFromCache(true))
                            .submit()
                            .get();
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace();
                        null;
                    }

                    // A cached file gives state 1 and a miss gives 2, so an entry with a thumbnail
                    // that is not cached ends up as 2.
                    ThemeData(
                        it,
                        downloadState = if (item != null) 1 else 2
                    )
                } else {
                    ThemeData(
                        it,
                        downloadState = noThumb
                    )
                }
            }
        // Items are added in selectedIds order, not source order. An id with no matching theme is
        // skipped, and a repeated id adds the same item twice, e.g. ids [5, 9, 5] with only 5
        // present yield two entries.
        if (selectedIds.isNotEmpty()) {
            selectedIds.forEach { id ->
                themes.firstOrNull {
                    id == it.materialVip.id
                }?.let { themeData ->
                    result.add(themeData)
                }
            }
        } else {
            result.addAll(themes)
        }

        // Only the first placeholder in the result is given the bundled drawables, with the other
        // four bitmap slots left null.
        result.firstOrNull {
            it.isPlaceholder()
        }?.run {
            val resources = Evernote.getEvernoteApplicationContext().resources
            val backgroundBitmap = BitmapFactory.decodeResource(
                resources,
                com.obnevio.lightnote.R.drawable.ic_preview_long_image_theme_bg
            )
            val cardBitmap = BitmapFactory.decodeResource(
                resources,
                com.obnevio.lightnote.R.drawable.ic_preview_long_image_thumbnail,
            )
            bitmaps = ThemeBitmaps(null, null, null, null, backgroundBitmap, cardBitmap)
        }

        // If the result has no placeholder, nothing is marked selected or downloaded.
        result.firstOrNull {
            it.isPlaceholder()
        }?.isSelected = true
        result.firstOrNull {
            it.isPlaceholder()
        }?.downloadState = DownloadState.Downloaded

        return result
    }

}
