/*
 * Sets the widget review view model's review type from a picker position, keeping 0 to 4 as is and
 * turning any other value into 0, then calls changeReviewSwitch.
 */
package com.obnevio.lightnote.fragment

class ReviewModeSelector(
    private val fragment: WidgetReviewSettingFragment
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
        fragment.getViewModel().setReviewType(reviewType)
        fragment.getViewModel().changeReviewSwitch()
    }
}
