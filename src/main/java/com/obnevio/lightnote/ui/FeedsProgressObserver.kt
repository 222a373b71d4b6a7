/*
 * Shows or hides the host activity's progress bar as an observed loading flag changes, and does
 * nothing when the fragment has no host activity.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.obnevio.lightnote.widget.dismissProgressBar
import com.obnevio.lightnote.widget.showProgressBar

internal class FeedsProgressObserver(private val fragment: MemoFeedsFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        // Only a value equal to true shows the bar; false, null or a value of any other type
        // dismisses it.
        if (t == true) {
            fragment.hostActivity?.let {
                it.showProgressBar()
            }
        } else {
            fragment.hostActivity?.let {
                it.dismissProgressBar()
            }
        }
    }
}
