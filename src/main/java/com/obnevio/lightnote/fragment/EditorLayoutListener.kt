/*
 * On every global layout pass, measures the visible window frame of the editor fragment's root
 * view to work out the soft keyboard height. The first frame bottom seen is stored in the
 * fragment's imageRotation as a baseline, with -1 meaning it is not yet set. The largest height
 * seen is kept in pendingIndex, and each new height is passed to onKeyboardHeightChanged.
 */
package com.obnevio.lightnote.fragment

import android.graphics.Rect
import android.view.ViewTreeObserver
import app.util.AppUtils
import com.evernote.util.ActivityHelper

class EditorLayoutListener(
    private val editorFragment: BaseMemoEditorFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (editorFragment.isOcrEnabled()) {
            ActivityHelper.update(editorFragment.getHostActivity())
        }
        val mFullScreenRect = Rect()
        val rootView = editorFragment.getRootView()
        rootView?.getWindowVisibleDisplayFrame(mFullScreenRect)
        // The baseline is captured once, so every later height is measured against it; e.g.
        // baseline 2000 and bottom 1200 give 800.
        if (editorFragment.imageRotation == -1) {
            editorFragment.imageRotation = mFullScreenRect.bottom
            AppUtils.logMemoEditorInfo("resetEditorHeight fullScreenBottom:${editorFragment.imageRotation} ")
        }
        // Keyboard height is the gap between the first recorded bottom and the visible frame bottom
        val currentKeyboardHeight = editorFragment.imageRotation - mFullScreenRect.bottom
        if (currentKeyboardHeight > editorFragment.pendingIndex) {
            editorFragment.pendingIndex = currentKeyboardHeight
        }
        editorFragment.onKeyboardHeightChanged(currentKeyboardHeight)
    }
}
