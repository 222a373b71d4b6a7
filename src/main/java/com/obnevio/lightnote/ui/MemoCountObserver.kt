/*
 * Observes memo counts and writes the note, photo library and recycle bin totals into their three
 * sidebar entries; the value is cast to MemoCountBean, so any other type throws.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.MemoCountBean
import com.obnevio.lightnote.widget.IconTitleClickLayout

class MemoCountObserver<T>(private val activity: UserInfoMainActivity): Observer<T> {
    override fun onChanged(memoCountBean: T) {
        memoCountBean as MemoCountBean
        AppUtils.logInfo("UserInfoMainActivity_ memoCount is $memoCountBean")

        val noteMemoCountCount = memoCountBean.memoNoteCount
        activity.findViewById<IconTitleClickLayout>(R.id.view_click_allnote).setCount(memoCountBean.memoNoteCount)
        // Only counts above 1 switch the all-notes entry to complex mode; a count of 0 or 1 leaves
        // its current mode as it is.
        if (noteMemoCountCount > 1) {
            activity.findViewById<IconTitleClickLayout>(R.id.view_click_allnote).setComplex()
        }
        activity.findViewById<IconTitleClickLayout>(R.id.view_click_image_lib).setCount(memoCountBean.memoPhotoLibCount)
        activity.findViewById<IconTitleClickLayout>(R.id.view_click_note_recycle_bin).setCount(memoCountBean.memoRecycleBinCount)
    }

}
