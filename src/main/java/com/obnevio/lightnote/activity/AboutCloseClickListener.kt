/*
 * Finishes the given MemoAboutActivity on each click of the view it is attached to.
 */
package com.obnevio.lightnote.activity

import android.view.View

private class AboutCloseClickListener(private val activity: MemoAboutActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }

}
