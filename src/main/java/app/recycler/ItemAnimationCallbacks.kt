/*
 * Declares paired hooks for RecyclerView item additions and removals: a prepare call per holder,
 * then an animate call taking an AnimatorListener.
 */
package app.recycler

import android.animation.Animator
import androidx.recyclerview.widget.RecyclerView.ViewHolder

interface ItemAnimationCallbacks {
    fun prepareAdd(holder: ViewHolder)

    fun animateAdd(holder: ViewHolder, listener: Animator.AnimatorListener)

    fun prepareRemove(holder: ViewHolder)

    fun animateRemove(holder: ViewHolder, listener: Animator.AnimatorListener)
}
