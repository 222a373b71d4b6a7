/*
 * Marks one row of the review select list as chosen and redraws the whole list so the highlight
 * moves.
 */
package com.obnevio.lightnote.dialog

import android.view.View

class ReviewSelectItemListener(
    private val adapter: MemoReviewSelectDialog.ReviewSelectAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The position is captured when the listener is built, not read from the view when it is
        // clicked.
        adapter.dialog.selectIndex = position
        adapter.notifyDataSetChanged()
    }

}
