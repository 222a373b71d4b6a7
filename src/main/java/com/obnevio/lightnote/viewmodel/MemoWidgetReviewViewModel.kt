/*
 * Review-settings variant that stores a saved setting with MemoPrefs, reports setting type 2 and
 * defaults to five notes.
 */
package com.obnevio.lightnote.viewmodel

import com.obnevio.lightnote.util.MemoPrefs

class MemoWidgetReviewViewModel : BaseMemoReviewViewModel() {

    override fun onReviewSettingSaved(setting: String?) {
        // A null setting returns early, so nothing is written.
        MemoPrefs.setWidgetReviewSetting(setting ?: return)
    }

    override fun getSettingType(): Int {
        return 2
    }

    override fun getDefaultNoteCount(): Int {
        return 5
    }

}
