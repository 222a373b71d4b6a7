/*
 * Shows note image thumbnails in an AdapterView, capped at maxCount items. getView reuses rows
 * through a VH kept in each view's tag. It then loads the thumbnail URL with Glide, adding the
 * account's auth token as a header and applying a center-crop plus rounded-corner transformation.
 * The transformation is built once, on first use, and shared by every row. Thumbnails are
 * requested only while an account is logged in.
 */
package com.obnevio.lightnote.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.evernote.android.room.entity.Image
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import glide.roundcorner.RoundCornerTransform

/**
 * 搜索结果中笔记图片缩略图的适配器，最多显示 maxCount 张。
 */
class SearchResultPhotoAdapter(
    private val mContext: Context,
    private val photoList: List<Image>,
    private val maxCount: Int
) : BaseAdapter() {

    // 缩略图变换：居中裁剪加圆角，首次使用时构建
    private val glideOptions: MultiTransformation<Bitmap> by lazy {
        val radius = CalendarUtils.spToPx(6)
        MultiTransformation(
            CenterCrop(),
            RoundCornerTransform(
                radius,
                radius,
                radius,
                radius
            )
        )
    }

    /**
     * This is min(size, maxCount): 9 photos with maxCount 3 give 3 rows, and an empty list gives
     * none.
     */
    override fun getCount(): Int = if (photoList.size > maxCount) maxCount else photoList.size

    override fun getItem(position: Int): Any = photoList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: VH
        // A row is inflated only when there is no view to reuse, and its VH goes into the tag so
        // reuse can skip findViewById.
        val convertView: View = if (convertView == null) {
            val inflatedView = LayoutInflater.from(mContext).inflate(R.layout.item_note_photo, parent, false)
            holder = VH(inflatedView)
            inflatedView.tag = holder
            inflatedView
        } else {
            // Reused views were inflated by this method, so their tag holds a VH.
            holder = convertView.tag as VH
            convertView
        }
        val item = photoList[position]
        // The request carries the account's auth token, so it is made only for a logged-in
        // account.
        if (Global.accountManager().isLoggedIn) {
            val url = item.thumbUrl
            val builder = LazyHeaders.Builder()
            // The token is read on every bind, so each request uses the current account's token.
            builder.addHeader("auth", Global.accountManager().account.authToken)
            val glideUrl = GlideUrl(url, builder.build())
            Glide.with(mContext)
                .load(glideUrl)
                .placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default)
                .transform(glideOptions)
                .into(holder.imageView)
        }
        return convertView
    }

    /**
     * Holds the row's ImageView, looked up once when the row is inflated.
     */
    class VH(convertView: View) {
        val imageView: ImageView

        init {
            this.imageView = convertView.findViewById(R.id.iv_photo)
        }
    }
}
