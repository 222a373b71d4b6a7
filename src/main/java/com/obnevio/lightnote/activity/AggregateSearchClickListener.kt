/*
 * On each click, opens MemoSearchActivity through its start helper, using the given
 * MemoAggregateEntityActivity as the context.
 */
package com.obnevio.lightnote.activity

import android.view.View

private class AggregateSearchClickListener(private val activity: MemoAggregateEntityActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        MemoSearchActivity.start(activity)
    }
}
