/*
 * Observes a Boolean flag for the detail screen and sets the visibility of its title view.
 */
package com.obnevio.lightnote.activity

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R

internal class DetailTitleVisibilityObserver(
        private val activity: MemoImgTextNoteDetailActivity
) : Observer<Boolean> {

    override fun onChanged(isRealName: Boolean?) {
        // A null value throws here, because of the non-null assertion.
        if (isRealName!!) {
            // Both branches hide the title, so it stays gone whatever the flag is.
            activity.findViewById<TextView>(R.id.tv_detail_title).visibility = View.GONE
        } else {
            activity.findViewById<TextView>(R.id.tv_detail_title).visibility = View.GONE
        }
    }
}
