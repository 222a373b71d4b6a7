/*
 * Hides the soft keyboard, using the window token of the view held by the callback.
 */
package com.evernote.ui

import com.obnevio.lightnote.util.DisplayUtil

internal class KeyboardHiderRunnable(private val owner: SplitTestPreferenceActivity.KeyboardCallback) : Runnable {
    override fun run() {
        val imm = DisplayUtil.getInputMethodManager(owner.activity)
        imm.hideSoftInputFromWindow(owner.view.windowToken, 0)
    }
}
