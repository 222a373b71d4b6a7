/*
 * A click listener whose only effect is to finish the journey activity.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class JourneyCloseListener(
        private val activity: MemoJourneyActivity
) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.finish()
    }
}
