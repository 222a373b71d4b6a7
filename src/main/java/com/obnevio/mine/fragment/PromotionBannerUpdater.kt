/*
 * Fetches the marketing card for the fragment's account on the calling thread. The icon and title
 * are then filled through Anko's uiThread, since views must be touched on the main thread. Each of
 * the two views is hidden when its field is empty and shown otherwise, with Glide loading the icon
 * URL.
 */
package com.obnevio.mine.fragment

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import app.promotion.PromotionManager

class PromotionBannerUpdater(
        private val fragment: MineFragment
) : Function1<AnkoAsyncContext<MineFragment>, Unit> {

    override fun invoke(asyncContext: AnkoAsyncContext<MineFragment>) {
        val marketingPromotionActivityReturn = PromotionManager.fetchMarketingCard(fragment.account)
        // A null card posts nothing, so both views keep whatever state they had before.
        marketingPromotionActivityReturn?.apply {
            asyncContext.uiThread {
                if (TextUtils.isEmpty(x2icon)) {
                    fragment.promotion_icon.visibility = View.GONE
                } else {
                    fragment.promotion_icon.visibility = View.VISIBLE
                    Glide.with(fragment.promotion_icon).load(x2icon).into(fragment.promotion_icon)
                }
                if (TextUtils.isEmpty(text)) {
                    fragment.promotion_title.visibility = View.GONE
                } else {
                    fragment.promotion_title.visibility = View.VISIBLE
                    fragment.promotion_title.text = text
                }
            }
        }
    }
}
