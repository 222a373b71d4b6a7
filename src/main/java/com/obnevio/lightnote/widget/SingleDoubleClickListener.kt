/*
 * Turns clicks into one single- or double-click callback. The first click schedules a runnable 200
 * ms later; clicks in that window only raise the count. The runnable picks the callback by count
 * and then resets it to 0.
 */
package com.obnevio.lightnote.widget

import android.view.View

abstract class SingleDoubleClickListener : View.OnClickListener {
    private var clickCount = 0

    abstract fun onSingleClick(v: View?)

    abstract fun onDoubleClick(v: View?)

    override fun onClick(v: View?) {
        clickCount++
        if (clickCount == 1) {
            pendingClickRunnable.setView(v)
            // Removing first ensures that only one run is pending for this view.
            v?.removeCallbacks(pendingClickRunnable)
            v?.postDelayed(pendingClickRunnable,200)
        }
    }

    private val pendingClickRunnable = object :Runnable{

        var v: View? = null

        fun setView(v :View?) {
            this.v = v
        }

        override fun run() {
            when {
                clickCount == 1 -> {
                    onSingleClick(v)
                }
                clickCount >= 2 ->{
                    onDoubleClick(v)
                }
            }
            clickCount = 0
        }
    }
}
