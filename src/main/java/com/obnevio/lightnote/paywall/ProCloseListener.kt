/*
 * Closes the paywall dialog when its view is clicked, ignoring which view.
 */
package com.obnevio.lightnote.paywall

import android.view.View

internal class ProCloseListener(private val activity: LightPaywallDialogActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
