/*
 * Writes the all-notes, photo-library and recycle-bin counts from each MemoCountBean into their
 * row views. requireView throws if the fragment has no view when an emission arrives.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.MemoCountBean
import com.obnevio.lightnote.widget.IconTitleClickLayout

internal class UserInfoMemoCountObserver(private val userInfoFragment: UserInfoFragment) :
    Observer<MemoCountBean> {
    override fun onChanged(t: MemoCountBean) {
        AppUtils.logInfo("UserInfoFragment memoCount is $t")
        val allNoteCount = t.memoNoteCount
        userInfoFragment.requireView().findViewById<IconTitleClickLayout>(R.id.view_click_allnote)
            .setCount(t.memoNoteCount)
        // Only counts of 2 or more call setComplex; a count of 0 or 1 skips it.
        if (allNoteCount > 1) {
            userInfoFragment.requireView().findViewById<IconTitleClickLayout>(R.id.view_click_allnote)
                .setComplex()
        }
        userInfoFragment.requireView().findViewById<IconTitleClickLayout>(R.id.view_click_image_lib)
            .setCount(t.memoPhotoLibCount)
        userInfoFragment.requireView()
            .findViewById<IconTitleClickLayout>(R.id.view_click_note_recycle_bin)
            .setCount(t.memoRecycleBinCount)
    }
}
