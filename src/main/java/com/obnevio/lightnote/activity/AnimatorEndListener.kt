/*
 * Adapts Animator.AnimatorListener so a single lambda runs when an animation ends, and ignores
 * start, repeat and cancel events.
 */
package com.obnevio.lightnote.activity

import android.animation.Animator

class AnimatorEndListener(
    private val callback: (Animator?) -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        callback.invoke(animator)
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
