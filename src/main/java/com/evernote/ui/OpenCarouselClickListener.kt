/*
 * On click, reuses the activity's own intent to open the carousel activity, then finishes the
 * current one.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View

internal class OpenCarouselClickListener(private val activity: SuperVipPaymentActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = activity.intent
        intent.setClass(activity, NewTierCarouselActivity::class.java)
        activity.startActivity(intent)
        activity.finish()
        // Passing 0 for both animations turns off the transition.
        activity.overridePendingTransition(0, 0)
    }
}
