/*
 * On each click, runs the given OrderHistoryActivity's back handling through onBackPressed().
 */
package com.obnevio.lightnote.activity

import android.view.View

private class OrderHistoryBackClickListener(private val activity: OrderHistoryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }

}
