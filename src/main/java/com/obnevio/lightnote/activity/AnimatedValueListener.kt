/*
 * Feeds each animation frame's value to the new-note activity as its main frame height.
 */
package com.obnevio.lightnote.activity

import android.animation.ValueAnimator

class AnimatedValueListener(private val activity: MemoNewNoteActivity) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values, or this cast throws.
        activity.setMainFrameHeight(animation.animatedValue as Int)
    }
}
