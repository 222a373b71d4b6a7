/*
 * Reacts to bottom-tab selection on the detail screen by switching the editor fragment between OCR
 * mode and normal editing.
 */
package com.obnevio.lightnote.activity

import com.evernote.util.ActivityHelper
import com.obnevio.lightnote.R
import com.obnevio.lightnote.fragment.BaseMemoEditorFragment
import com.obnevio.lightnote.fragment.MemoImgTextNoteDetailFragment
import com.obnevio.lightnote.widget.navigationbar.NavigationTabBar

class DetailTabSelectedListener(
        private val activity: MemoImgTextNoteDetailActivity
) : NavigationTabBar.OnTabSelectedListener {

    override fun onTabSelected(tab: NavigationTabBar.NavigationTab?, index: Int) {
        // Tabs are ignored unless the main fragment is the image-and-text detail fragment, which
        // also makes the cast below succeed.
        if (activity.mainFragment !is MemoImgTextNoteDetailFragment) return
        // A null tab counts as not OCR.
        val isOcr = tab != null && tab.id == R.id.light_note_home_menu_ocr
        if (isOcr) {
            // The helper runs before OCR is enabled on the fragment.
            ActivityHelper.onOcrSelected(activity)
        }

        val fragment: BaseMemoEditorFragment = activity.mainFragment as MemoImgTextNoteDetailFragment
        fragment.setOcrEnabled(isOcr)
        if (!isOcr) {
            // Only non-OCR tabs restore the editor state.
            fragment.setEditorState()
        }
    }

    /**
     * Selecting the current tab again does nothing.
     */
    override fun onTabReselected(tab: NavigationTabBar.NavigationTab?, i: Int) {}
}
