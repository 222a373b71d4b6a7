/*
 * Click handler for the paywall mask that only prints a line to standard output.
 */
package com.obnevio.lightnote.activity

import android.view.View

object PaywallMaskClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        println("paywall mask clicked")
    }
}
