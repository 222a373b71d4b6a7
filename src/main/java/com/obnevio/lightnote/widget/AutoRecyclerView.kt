/*
 * A runnable scrolls the list 2 pixels sideways and posts itself again every 16 ms while the
 * running flag is set. Starting and stopping only set that flag and add or remove the runnable.
 */
package com.obnevio.lightnote.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of pictures that scrolls itself slowly while started, a few pixels a frame.
 */
class AutoRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {

    private var running = false

    private val step = object : Runnable {
        override fun run() {
            if (!running) return
            scrollBy(2, 0)
            postDelayed(this, 16)
        }
    }

    fun startAutoScroll() {
        // Without this guard a second start would begin a second chain of posts and double the
        // speed.
        if (running) return
        running = true
        postDelayed(step, 16)
    }

    fun stopAutoScroll() {
        running = false
        removeCallbacks(step)
    }

    override fun onDetachedFromWindow() {
        stopAutoScroll()
        super.onDetachedFromWindow()
    }
}
