/*
 * Closes a TagMoreMenuPopup on the first touch down while it is showing.
 */
package com.obnevio.lightnote.dialog

import android.view.MotionEvent
import android.view.View

/**
 * 按下时若弹窗正在显示，则取消弹窗显示
 */
class TouchDismissListener(
    private val dialog: TagMoreMenuPopup
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // Only ACTION_DOWN is acted on, so later move and up events of the same gesture do not
        // dismiss it again.
        if (event.action == MotionEvent.ACTION_DOWN && dialog.isShowing) {
            dialog.dismiss()
            // Both paths return false, so the touch is never consumed and still reaches the views
            // underneath.
            return false
        }
        return false
    }
}
