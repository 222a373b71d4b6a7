/*
 * Click handler that closes the search screen by finishing its activity.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class SearchCloseListener(private val activity: MemoSearchActivity):View.OnClickListener{
    override fun onClick(view: View?) {
        activity.finish()
    }
}
