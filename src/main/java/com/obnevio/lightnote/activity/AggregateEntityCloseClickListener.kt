/*
 * Finishes the given MemoAggregateEntityActivity on each click of the view it is attached to.
 */
package com.obnevio.lightnote.activity

import android.view.View

private class AggregateEntityCloseClickListener(private val activity: MemoAggregateEntityActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
