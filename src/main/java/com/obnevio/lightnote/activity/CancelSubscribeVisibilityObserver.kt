/*
 * Shows or hides the cancel_subscribe text view each time the observed value changes.
 */
package com.obnevio.lightnote.activity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R

private class CancelSubscribeVisibilityObserver<T>(val activity: OrderHistoryActivity) : Observer<T> {
    override fun onChanged(t: T) {
        activity.findViewById<AppCompatTextView>(R.id.cancel_subscribe).apply {
            // The value must be a non-null Boolean, or the cast throws.
            isVisible = t as Boolean
        }
    }
}
