/*
 * Refreshes and saves the marketing promotion list for the fragment's account, then switches to
 * the UI thread. There it records the first promotion's pid as the fragment's promotionDot and
 * sets the dot's visibility by comparing that pid with the PROMOTION_DOT value in the default
 * preferences. An empty list posts nothing.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.evernote.AppPreferences
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import app.promotion.PromotionManager

class PromotionDotUpdater(
    private val fragment: MineFragment
) : Function1<AnkoAsyncContext<MineFragment>, Unit> {

    override fun invoke(asyncContext: AnkoAsyncContext<MineFragment>) {
        val promotionsList =
            PromotionManager.refreshAndSaveMarketingPromotionList(
                fragment.account,
                EmptyPromotionCallback
            )
        if (promotionsList.isNotEmpty()) {
            asyncContext.uiThread {
                fragment.promotionDot = promotionsList[0].pid.toInt()
                // Show the dot when the latest promotion differs from the stored one
                if (fragment.promotionDot != AppPreferences.defaultPreferences().getInt(
                        "PROMOTION_DOT",
                        -1
                    )
                ) {
                    // A missing PROMOTION_DOT entry reads as -1, so the dot shows for any other
                    // pid. A stored 5 against a latest pid of 7 also shows it.
                    fragment.dot.visibility = View.VISIBLE
                } else {
                    fragment.dot.visibility = View.GONE
                }
            }
        }
    }
}
