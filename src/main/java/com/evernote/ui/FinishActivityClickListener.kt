/*
 * Click handler that closes the given payment activity on any tap.
 */
package com.evernote.ui

import android.view.View

internal class FinishActivityClickListener(private val activity: SuperVipPaymentActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
