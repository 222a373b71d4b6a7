/*
 * Handles the dismiss button: it logs a cancel through trackShareChannel(null), then closes the
 * dialog.
 */
package com.evernote.share

import android.view.View

class DismissClickListener(private val dialog: ActivityShareDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.trackShareChannel(null)
        dialog.dismiss()
    }
}
