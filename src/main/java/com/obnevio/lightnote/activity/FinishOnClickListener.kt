/*
 * Closes the aggregate-tag screen whenever the attached view is clicked.
 */
package com.obnevio.lightnote.activity

import android.view.View

class FinishOnClickListener(private val activity: MemoAggregateTagActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.finish()
}
