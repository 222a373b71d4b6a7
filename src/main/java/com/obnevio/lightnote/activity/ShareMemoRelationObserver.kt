/*
 * Fills the share preview once a memo and its resources arrive; a null value shows a load-failure
 * toast and closes the screen. Otherwise it hides the spinner and writes the creation time. For a
 * memo without images it draws a blurred stock background. For a memo with images it adds one
 * inflated row per image, sorted by order, and also uses the first image as the background.
 * Finally it renders the memo text with capsules and shows the quote area only when the memo has
 * references, swapping it with a top spacer.
 */
package com.obnevio.lightnote.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evernote.android.room.entity.MemoRelation
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.MemoImageLoader
import com.obnevio.lightnote.widget.LightNoteWebTextUtils
import com.obnevio.lightnote.widget.UnderlinedTextView
import com.obnevio.lightnote.widget.calendar.CalendarUtils
import app.util.AppUtils
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.MultiTransformation
import jp.wasabeef.glide.transformations.BlurTransformation

internal class ShareMemoRelationObserver(
    private val activity: MemoShareActivity
) : Observer<MemoRelation> {
    override fun onChanged(memoRelation: MemoRelation?) {
        // Null means loading failed; returning right after finish keeps the code below from
        // filling views with no data.
        if (memoRelation == null) {
            ToastUtils.showToast(R.string.memo_share_load_note_fail)
            activity.finish()
            return
        }
        val pbLoading = activity.findViewById<ProgressBar>(R.id.progress_bar)
        pbLoading.visibility = View.GONE
        val tvTime = activity.findViewById<TextView>(R.id.tv_memo_time)
        tvTime.text = activity.dateFormat.format(memoRelation.memo.createTime)
        // A null resource list and an empty one both take the no-image path.
        if (memoRelation.resources.isNullOrEmpty()) {
            val llImageList = activity.findViewById<LinearLayoutCompat>(R.id.ll_memo_image_list)
            llImageList.visibility = View.GONE
            val sivShareBg = activity.findViewById<ImageView>(R.id.iv_share_bg)
            // Center crop runs first and the blur second, so the stock image fills the background
            // frame before it is softened.
            val transform = MultiTransformation(CenterCrop(), BlurTransformation(100))
            Glide.with(activity)
                .load(R.drawable.bg_share_preivew)
                .placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default)
                .transform(transform)
                .into(sivShareBg)
            val viewBg = activity.findViewById<View>(R.id.view_share_bg)
            // The no-image path uses the _80 share scrim color; the image path below uses the _50
            // variant.
            AppUtils.setViewBackgroundColor(viewBg, R.color.light_note_share_cap_80)
        } else {
            val llImageList = activity.findViewById<LinearLayoutCompat>(R.id.ll_memo_image_list)
            llImageList.visibility = View.VISIBLE
            // Sorting by the order field makes the rows follow each resource's order value instead
            // of the list order.
            memoRelation.resources?.sortedWith(MemoResIdComparator())?.forEachIndexed { index, resource ->
                val view = LayoutInflater.from(llImageList.context)
                    .inflate(
                        R.layout.include_share_memo_image_item,
                        activity.findViewById(R.id.ll_memo_image_list),
                        false
                    )
                // The row was inflated with attachToRoot false, so the list only supplied layout
                // params; here it is added explicitly after any existing children.
                activity.findViewById<LinearLayoutCompat>(R.id.ll_memo_image_list).addView(view)

                val image = view.findViewById<ImageView>(R.id.iv_memo_image)
                // With positive dimensions the image keeps the resource's aspect ratio: for
                // example, 1200x800 gives "H,1200:800", and width and height of 0 (match
                // constraints) let the ratio work out the height from the width.
                if (resource.width > 0 && resource.height > 0 && image.layoutParams is ConstraintLayout.LayoutParams) {
                    val params = image.layoutParams as ConstraintLayout.LayoutParams
                    params.dimensionRatio = "H,${resource.width}:${resource.height}"
                    params.width = 0
                    params.height = 0
                    image.layoutParams = params
                    MemoImageLoader.loadImage(image, activity, resource, false)
                } else {
                    // Without usable dimensions the loader sizes the image itself, capped at 85%
                    // of screen width minus 44dp; for example, a 1080px screen where 44dp is 132px
                    // gives 918 - 132 = 786px.
                    val imageMaxWidth =
                        (NetworkUtils.getScreenWidth() * 0.85 - CalendarUtils.dpToPx(44)).toInt()
                    MemoImageLoader.loadImage(
                        image,
                        activity,
                        resource,
                        true,
                        CalendarUtils.dpToPx(10).toFloat(),
                        windowWidth = imageMaxWidth
                    )
                }
                if (index == 0) {
                    //第一张时设置背景
                    val sivShareBg = activity.findViewById<ImageView>(R.id.iv_share_bg)
                    // The background goes through the loader's default call, unlike the row images
                    // above, and uses the _50 scrim instead of the no-image path's _80.
                    MemoImageLoader.loadImage(sivShareBg, activity, resource)
                    val viewBg = activity.findViewById<View>(R.id.view_share_bg)
                    AppUtils.setViewBackgroundColor(viewBg, R.color.light_note_share_cap_50)
                }
            }
        }
        // 设置内容。
        val tvContent = activity.findViewById<UnderlinedTextView>(R.id.tv_memo_content)
        // A null content string is rendered as empty text; the helper turns the content into a
        // spannable with capsules.
        tvContent.text = LightNoteWebTextUtils.toSpannableWithCapsules(
            activity,
            memoRelation.memo.content ?: ""
        )
        val groupQuote = activity.findViewById<LinearLayout>(R.id.cl_memo_quote)
        val quoteNotes = memoRelation.memo.reference
        // The quote group and the top spacer always show opposite states: null or empty references
        // show the spacer and hide the quote, and any reference does the reverse.
        if (quoteNotes.isNullOrEmpty()) {
            groupQuote.visibility = View.GONE
            val spaceMarginTop = activity.findViewById<View>(R.id.space_margin_top)
            spaceMarginTop.visibility = View.VISIBLE
        } else {
            groupQuote.visibility = View.VISIBLE
            val spaceMarginTop = activity.findViewById<View>(R.id.space_margin_top)
            spaceMarginTop.visibility = View.GONE
        }
    }
}
