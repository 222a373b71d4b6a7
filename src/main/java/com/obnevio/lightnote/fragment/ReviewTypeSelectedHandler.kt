/*
 * Saves the review type picked from a list through the fragment's view model; positions 0 to 4
 * pass through unchanged, and any other position becomes 0.
 */
package com.obnevio.lightnote.fragment

internal class ReviewTypeSelectedHandler(
    private val fragment: WxReviewSettingFragment
) : (Int) -> Unit {

    override fun invoke(position: Int) {
        val reviewType = when (position) {
            0 -> 0
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> 0
        }
        fragment.viewModel.setReviewType(reviewType)
        fragment.viewModel.updateReviewSetting()
    }
}
