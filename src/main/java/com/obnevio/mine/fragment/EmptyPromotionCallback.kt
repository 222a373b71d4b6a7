/*
 * A promotion callback whose onComplete does nothing; PromotionDotUpdater passes it when
 * refreshing the promotion list.
 */
package com.obnevio.mine.fragment

import app.promotion.PromotionManager

object EmptyPromotionCallback : PromotionManager.Callback {
    override fun onComplete() = Unit
}
