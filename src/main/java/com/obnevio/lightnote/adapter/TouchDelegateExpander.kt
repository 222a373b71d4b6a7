/*
 * Enlarges touchTarget's touch area: when run, it reads the target's hit rectangle in its parent's
 * coordinates, grows each side by touchPadding and installs the result on delegateHost. It must
 * run after touchTarget has been laid out, or the rectangle is empty.
 */
package com.obnevio.lightnote.adapter

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

/**
 * 扩大 touchTarget 的点击热区，delegateHost 的 touchDelegate 把命中转交给真正的点击目标。
 */
internal class TouchDelegateExpander(
    private val touchTarget: View,
    private val touchPadding: Int,
    private val delegateHost: View
) : Runnable {

    override fun run() {
        val r = Rect()
        touchTarget.getHitRect(r)
        r.left -= touchPadding
        r.top -= touchPadding
        r.right += touchPadding
        r.bottom += touchPadding
        // This replaces any delegate already on the host; for example, a 40x40 hit rect with
        // padding 10 becomes 60x60.
        delegateHost.touchDelegate = TouchDelegate(r, touchTarget)
    }
}
