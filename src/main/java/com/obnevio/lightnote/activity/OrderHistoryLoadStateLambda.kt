/*
 * Switches the order history screen between an error view and the content from the paging load
 * states; only the refresh state is checked, so append or prepend errors leave the content shown.
 */
package com.obnevio.lightnote.activity

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.obnevio.lightnote.R

private class OrderHistoryLoadStateLambda(private val activity: OrderHistoryActivity) : Function1<CombinedLoadStates, Unit> {
    override fun invoke(p1: CombinedLoadStates) {
        if (p1.refresh is LoadState.Error) {
            activity.findViewById<ConstraintLayout>(R.id.empty_data_container).apply {
                isVisible = true
            }

            activity.findViewById<ConstraintLayout>(R.id.content).apply {
                isVisible = false
            }
            activity.findViewById<AppCompatTextView>(R.id.tips).apply {
                if (isVisible) {
                    isVisible = false
                }
            }
        } else {
            // Any refresh state other than Error, including Loading, hides the empty container and
            // shows the content.
            activity.findViewById<ConstraintLayout>(R.id.empty_data_container).apply {
                isVisible = false
            }

            activity.findViewById<AppCompatTextView>(R.id.tips).apply {
                // Tips show only when the adapter already has items; for example, 0 items after a
                // successful refresh hides them.
                isVisible = activity.adapter.itemCount > 0
            }

            activity.findViewById<ConstraintLayout>(R.id.content).apply {
                isVisible = true
            }
        }

    }
}
