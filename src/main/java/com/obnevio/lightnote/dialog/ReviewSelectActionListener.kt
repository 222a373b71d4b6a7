/*
 * Handles the action button of a MemoReviewSelectDialog by passing the click to its
 * confirmSelection.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class ReviewSelectActionListener(
    private val dialog: MemoReviewSelectDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.confirmSelection()
    }

}
