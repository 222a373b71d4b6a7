/*
 * Observes a Boolean review-setting update result: true shows the remind-success dialog and logs
 * success, false only logs failure.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer
import app.util.AppUtils

internal class ReviewResultObserver(private val fragment: ReviewRemindFragment) : Observer<Any?> {
    override fun onChanged(option: Any?) {
        val boolean = option as Boolean
        if (boolean) {
            fragment.showRemindSuccessDialog()
            AppUtils.logInfo("ReviewRemindFragment_ updateReviewResult success")
        } else {
            AppUtils.logInfo("ReviewRemindFragment_ updateReviewResult fail")
        }
    }
}
