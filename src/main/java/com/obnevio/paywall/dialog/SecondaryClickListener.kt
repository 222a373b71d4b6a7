/*
 * Triggers the dialog's configured backAction on click, then closes the dialog.
 */
package com.obnevio.paywall.dialog

import android.view.View

internal class SecondaryClickListener(private val dialog: PayWallDialog, view: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.config.backAction?.invoke()
        // Dismisses even when no backAction was configured.
        dialog.dismissAllowingStateLoss()
    }
}
