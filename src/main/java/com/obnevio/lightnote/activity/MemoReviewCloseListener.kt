/*
 * Click handler that closes the memo review screen by finishing its activity.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class MemoReviewCloseListener(val activity: MemoReviewActivity):View.OnClickListener{
    override fun onClick(view: View?) {
        activity.finish()
    }
}
