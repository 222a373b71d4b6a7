/*
 * Limits the review select dialog to a bottom sheet no taller than 60% of the screen.
 */
package com.obnevio.lightnote.dialog

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import com.obnevio.lightnote.R

class ReviewSelectLayoutRunnable(
    private val dialog: MemoReviewSelectDialog
) : Runnable {

    override fun run() {
        dialog.window?.run {
            setGravity(Gravity.BOTTOM)
            attributes = attributes.apply {
                // On a 2000 px tall screen the cap is 1200 px.
                val maxHeight = (dialog.context.resources.displayMetrics.heightPixels * 0.6f).toInt()
                val rvDialogReviewSelect = dialog.findViewById<RecyclerView>(R.id.rv_dialog_review_select)!!
                // This reads the list's measured height, so the check only means something once
                // layout has run; a list within the cap leaves the window height unchanged.
                if (rvDialogReviewSelect.height > maxHeight) {
                    height = maxHeight
                    // A height of 0 in a ConstraintLayout means match constraints, so the list
                    // fills what is left of the capped window and scrolls instead of growing.
                    dialog.findViewById<RecyclerView>(R.id.rv_dialog_review_select)!!.layoutParams =
                        ((dialog.findViewById<RecyclerView>(R.id.rv_dialog_review_select)!!.layoutParams) as? ConstraintLayout.LayoutParams)?.apply {
                            height = 0
                        }
                }
            }
        }
    }

}
