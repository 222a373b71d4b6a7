/*
 * Takes a zero-based scope index and stores it as review type index plus one, so 0 becomes 1. It
 * then saves the setting.
 */
package com.obnevio.lightnote.fragment

internal class ReviewSettingIndexChangeLambda(
    private val fragment: WidgetReviewSettingFragment,
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        fragment.reviewViewModel.setReviewType(it + 1)
        fragment.reviewViewModel.updateReviewSetting()
    }
}
