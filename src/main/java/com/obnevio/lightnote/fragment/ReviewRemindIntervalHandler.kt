/*
 * Keeps a picked index of 1–4 as the review type and turns any other value, such as 7, into 0,
 * then stores it and sends the setting update.
 */
package com.obnevio.lightnote.fragment

class ReviewRemindIntervalHandler(
        private val fragment: ReviewRemindFragment
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        val type = when (p1) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> 0
        }

        fragment.viewModel.setReviewType(type)
        fragment.viewModel.updateReviewSetting()
    }
}
