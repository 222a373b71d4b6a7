/*
 * Handles the detail screen's finish click by first posting a loading flag and then closing the
 * activity.
 */
package com.obnevio.lightnote.activity

import android.view.View

internal class DetailFinishClickListener(
        private val activity: MemoImgTextNoteDetailActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        // postValue delivers the value later on the main thread, so observers may see it after
        // finish() has already been requested.
        activity.detailVm.loadingLiveData.postValue(true)
        activity.finish()
    }
}
