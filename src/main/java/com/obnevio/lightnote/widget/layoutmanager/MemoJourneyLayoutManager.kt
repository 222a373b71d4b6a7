/*
 * A linear layout manager whose smooth scroll always ends with the target item's start aligned to
 * the list's start edge, whatever the snap preference or scroll direction.
 */
package com.obnevio.lightnote.widget.layoutmanager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils

class MemoJourneyLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView, state: RecyclerView.State, position: Int
    ) {
        val smoothScroller: RecyclerView.SmoothScroller = JourneySmoothScroller(
            recyclerView.context
        )
        // Each call makes a new scroller, and startSmoothScroll stops any smooth scroll that is
        // still running.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    private class JourneySmoothScroller(
        context: Context
    ) : LinearSmoothScroller(context) {

        // Aligns the target view's start with the box start
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // The result is the offset that brings the view's start onto the box start: boxStart 0
            // and viewStart 480 give -480, and a view above the box gives a positive value.
            AppUtils.logInfo("viewStart = $viewStart ; viewEnd = $viewEnd ; boxStart = $boxStart ; boxEnd = $boxEnd")
            return boxStart - viewStart
        }


    }
}
