/*
 * Handles the cancel button of a MemoReviewSelectDialog by dismissing it without confirming any
 * choice.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class ReviewSelectCancelListener(
    private val dialog: MemoReviewSelectDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
