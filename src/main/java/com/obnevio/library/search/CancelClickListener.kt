/*
 * Cancel button handler: sets RESULT_CANCELED with no data on the host activity, then finishes it
 * through the fragment's companion helpers.
 */
package com.obnevio.library.search

import android.app.Activity
import android.view.View

internal class CancelClickListener internal constructor(private val fragment: LibrarySearchFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        LibrarySearchFragment.passResultAndFinish(fragment, Activity.RESULT_CANCELED, null)
        LibrarySearchFragment.finishHostActivity(fragment)
    }
}
