/*
 * Triggers the dialog's configured secondaryAction on click, then closes the dialog.
 */
package com.obnevio.paywall.dialog

import android.view.View

internal class PrimaryClickListener(private val dialog: PayWallDialog, view: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.config.secondaryAction?.invoke()
        // Dismissing with state loss allowed lets the click close the dialog even after the host's
        // state is saved.
        dialog.dismissAllowingStateLoss()
    }
}
