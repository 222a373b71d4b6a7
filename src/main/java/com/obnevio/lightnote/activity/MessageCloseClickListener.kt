/*
 * Finishes the given MemoMessageActivity on each click of the attached view.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class MessageCloseClickListener(
    private val activity: MemoMessageActivity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
