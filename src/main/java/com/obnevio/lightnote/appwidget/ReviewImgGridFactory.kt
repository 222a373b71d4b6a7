/*
 * Feeds a widget image grid from the URL list in the service intent and shows at most four images.
 * Each item is loaded synchronously through Glide with the account's auth token as a header,
 * cropped square with rounded corners, and set as a bitmap. If the user is logged out or the load
 * fails, the item gets the bare layout.
 */
package com.obnevio.lightnote.appwidget

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import app.util.AppUtils

class ReviewImgGridFactory(
    private val context: Context,
    intent: Intent
) : RemoteViewsService.RemoteViewsFactory {
    companion object {
        private val imageSizeLazy = lazy { CalendarUtils.dpToPx(72) }
        private val cornerRadiusLazy = lazy { CalendarUtils.dpToPx(5) }
    }

    /**
     * Read once at construction, and onDataSetChanged does nothing, so the list stays fixed for
     * the life of this factory.
     */
    private val urls = intent.getStringArrayListExtra("key_for_urls") ?: arrayListOf()

    override fun onCreate() {}

    override fun onDataSetChanged() {}

    override fun onDestroy() {}

    override fun getCount(): Int {
        // 最多展示 4 张图片
        return if (urls.size <= 4) {
            urls.size
        } else {
            4
        }
    }

    override fun getLoadingView(): RemoteViews {
        return RemoteViews(context.packageName, R.layout.app_widget_list_loading_layout)
    }

    override fun getViewAt(position: Int): RemoteViews {
        val packageName = context.packageName
        val remoteViews = RemoteViews(packageName, R.layout.widget_review_img_grid_item)
        if (!Global.accountManager().isLoggedIn()) {
            return remoteViews
        }
        // position stays below getCount, so only the first four URLs are ever read.
        val replacedUrl = urls[position]
        val imageSize = imageSizeLazy.value
        val glideUrl = LazyHeaders.Builder().apply {
            addHeader("auth", Global.accountManager().getAccount().authToken)
        }.let {
            GlideUrl(replacedUrl, it.build())
        }
        val requestBuilder = Glide.with(context)
            .asBitmap()
            .transform(CenterCrop(), RoundedCorners(cornerRadiusLazy.value))
            .load(glideUrl)
        try {
            // get() blocks this thread until Glide returns the 72 dp square bitmap or throws. Any
            // failure is logged, and the item keeps its empty image.
            val bitmap = requestBuilder.submit(imageSize, imageSize).get() as Bitmap
            remoteViews.setImageViewBitmap(R.id.iv_widget_review_grid_item_img, bitmap)
        } catch (t: Throwable) {
            AppUtils.logInfo("loadImageForListItem error: $t")
        }
        return remoteViews
    }

    override fun getViewTypeCount(): Int {
        // 只有一种布局
        return 1
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Ids are positions, and they stay stable because the URL list cannot change.
     */
    override fun hasStableIds(): Boolean {
        return true
    }
}
