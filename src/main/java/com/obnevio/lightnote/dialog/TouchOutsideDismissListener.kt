/*
 * Closes a MemoMoreMenuPopup on a touch down while it is showing, without consuming the touch.
 */
package com.obnevio.lightnote.dialog

import android.view.MotionEvent
import android.view.View

class TouchOutsideDismissListener(
    private val dialog: MemoMoreMenuPopup
) : View.OnTouchListener {

    /**
     * Every path returns false, so the event keeps being dispatched after the popup is dismissed.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && dialog.isShowing) {
            dialog.dismiss()
            return false
        }
        return false
    }
}
