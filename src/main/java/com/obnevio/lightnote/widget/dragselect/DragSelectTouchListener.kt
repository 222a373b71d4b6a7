package com.obnevio.lightnote.widget.dragselect

import android.view.MotionEvent
import androidx.annotation.RestrictTo
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.lightnote.widget.dragselect.v2.DragSelectReceiver

/**
 * Selects the items of a list that a finger drags over, from the one a long press started on.
 * isSelectingUp and isSelectingDown tell the drag's direction and are never both true.
 */
class DragSelectTouchListener : RecyclerView.OnItemTouchListener {

    private var isSelectingUp = false
    private var isSelectingDown = false
    private var receiver: DragSelectReceiver? = null
    private var active = false
    private var start = RecyclerView.NO_POSITION
    private var last = RecyclerView.NO_POSITION

    fun setReceiver(receiver: DragSelectReceiver) {
        this.receiver = receiver
    }

    /** Starts selecting by drag from the item at this position, as a long press does. */
    fun startDragSelection(position: Int) {
        active = true
        start = position
        last = position
        receiver?.onSelectionStarted(position)
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    override fun onInterceptTouchEvent(view: RecyclerView, event: MotionEvent): Boolean {
        val adapter = view.adapter
        // While a drag selection runs, its moves belong to it rather than to scrolling.
        return active && adapter != null && adapter.itemCount > 0
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    override fun onTouchEvent(view: RecyclerView, event: MotionEvent) {
        val action = event.action
        // Lifting the finger clears both direction flags and ends the selection.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            isSelectingUp = false
            isSelectingDown = false
            active = false
            return
        }
        // Only ACTION_MOVE reaches the direction checks below.
        if (action != MotionEvent.ACTION_MOVE || !active) {
            return
        }
        val child = view.findChildViewUnder(event.x, event.y) ?: return
        val position = view.getChildAdapterPosition(child)
        if (position == RecyclerView.NO_POSITION || position == last) {
            return
        }
        isSelectingUp = position < last
        isSelectingDown = position > last
        receiver?.onSelectionChanged(start, last, start, position)
        last = position
    }
}
