/*
 * A click listener that closes the nickname update screen without saving anything.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class NameUpdateCloseListener(
        private val activity: MemoUserNameUpdateActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
