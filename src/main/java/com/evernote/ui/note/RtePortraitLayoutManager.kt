/*
 * Lays out a fixed row of at most four overlapping items at the left edge, each sized exactly
 * itemWidth by itemHeight. On each real layout pass onLayoutChildren discards all views and calls
 * layoutItems, which takes positions 0 to 3 from the recycler, sizes them with measureChild and
 * places them according to layoutType. Positions past the fourth never get a view. Alpha and scale
 * set here show or hide each slot, so any slot meant to be visible goes through
 * resetViewTransform.
 */
package com.evernote.ui.note

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil
import app.device.LogcatLogger
import android.util.Log

class RtePortraitLayoutManager constructor(context: Context) : LinearLayoutManager(context) {

    interface RtePortraitLayoutListener

    /**
     * Set with itemHeight from ViewUtil.dpToPixels(context, 27f) in init; both serve as pixel
     * sizes in measure specs and bounds.
     */
    private var itemWidth: Int

    private var itemHeight: Int

    /**
     * init sets 3 and nothing in the class assigns it again, so layoutItems takes its else branch.
     */
    private var layoutType: Int = 0

    private var listener: RtePortraitLayoutListener? = null

    init {
        itemWidth = ViewUtil.dpToPixels(context, 27f)
        itemHeight = ViewUtil.dpToPixels(context, 27f)
        layoutType = 3
    }

    fun setListener(listener: RtePortraitLayoutListener?) {
        this.listener = listener
    }

    /**
     * A view handed back by the recycler can still carry the zero alpha and scale given to a
     * hidden slot in an earlier pass.
     */
    private fun resetViewTransform(view: View) {
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
    }

    // Neighbouring items overlap each other by 15px.
    private fun layoutItems(recycler: RecyclerView.Recycler) {
        when (layoutType) {
            1 -> {
                // Caps the row at four views; fewer items just give fewer views.
                val maxCount = if (itemCount > 4) 4 else itemCount
                for (i in 0 until maxCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureChild(view)
                    when (i) {
                        0 -> {
                            // Position 0 is measured again to 0 by 0, laid out with zero width and
                            // hidden with alpha and scale 0.
                            view.measure(View.MeasureSpec.makeMeasureSpec((itemWidth * 0f).toInt(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec((itemHeight * 0f).toInt(), View.MeasureSpec.EXACTLY))
                            val left = i * itemWidth
                            val right = (left + itemWidth * 0f).toInt()
                            layoutDecoratedWithMargins(view, left, 0, right, itemHeight)
                            view.alpha = 0f
                            view.scaleX = 0f
                            view.scaleY = 0f
                        }
                        3 -> {
                            // Position 3 takes position 2's bounds at (itemWidth - 15) * 2 and
                            // stays fully visible.
                            val left = (itemWidth - 15) * (i - 1)
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            val scaleProgress = 1 - 0f
                            view.alpha = scaleProgress
                            view.scaleX = scaleProgress
                            view.scaleY = scaleProgress
                        }
                        else -> {
                            val step = itemWidth - 15
                            // Positions 1 and 2 move one step left: position 1 starts at 0 and
                            // position 2 at one step.
                            val left = (step * 0f).toInt() + (i - 1) * step
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            resetViewTransform(view)
                        }
                    }
                }
            }
            2 -> {
                val maxCount = if (itemCount > 4) 4 else itemCount
                for (i in 0 until maxCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureChild(view)
                    when {
                        i < 0 -> {
                            val left = (itemWidth - 15) * i
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            resetViewTransform(view)
                        }
                        i == 0 -> {
                            val left = (itemWidth - 15) * i
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            view.alpha = 0f
                            view.scaleX = 0f
                            view.scaleY = 0f
                        }
                        i == 3 -> {
                            val left = (itemWidth - 15) * (i - 1)
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            val scaleProgress = 1 - 0f
                            view.alpha = scaleProgress
                            view.scaleX = scaleProgress
                            view.scaleY = scaleProgress
                        }
                        else -> {
                            val step = itemWidth - 15
                            // (1 - 0f) * step is one full step, so positions 1 and 2 land at 0 and
                            // step, as in type 1.
                            val left = step * i - (1 - 0f) * step
                            layoutDecoratedWithMargins(view, left.toInt(), 0, (itemWidth + left).toInt(), itemHeight)
                            resetViewTransform(view)
                        }
                    }
                }
            }
            else -> {
                // With itemWidth 81 the step is 66, so positions 0, 1 and 2 start at 0, 66 and
                // 132, and position 3 sits over position 2 at 132 but is hidden.
                val maxCount = if (itemCount > 4) 4 else itemCount
                for (i in 0 until maxCount) {
                    val view = recycler.getViewForPosition(i)
                    addView(view)
                    measureChild(view)
                    when (i) {
                        0 -> {
                            layoutDecoratedWithMargins(view, i * itemWidth, 0, itemWidth * (i + 1), itemHeight)
                            resetViewTransform(view)
                        }
                        3 -> {
                            // Sharing position 2's bounds keeps the hidden fourth view inside the
                            // three-slot row.
                            val left = (itemWidth - 15) * (i - 1)
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            view.alpha = 0f
                            view.scaleX = 0f
                            view.scaleY = 0f
                        }
                        else -> {
                            val left = (itemWidth - 15) * i
                            layoutDecoratedWithMargins(view, left, 0, left + itemWidth, itemHeight)
                            resetViewTransform(view)
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces an exact itemWidth by itemHeight size, ignoring the WRAP_CONTENT layout params and
     * any decoration insets.
     */
    private fun measureChild(view: View) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
        )
    }

    /**
     * No horizontal scrolling: the row's x positions come only from layoutItems.
     */
    override fun canScrollHorizontally() = false

    /**
     * Default params carry no margins, so layoutDecoratedWithMargins places views at the computed
     * bounds apart from decorations; the size comes from measureChild.
     */
    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        try {
            // An empty adapter only clears the old views and the pre-layout pass changes nothing;
            // a null state throws and lands in the catch.
            if (state!!.itemCount == 0) {
                removeAndRecycleAllViews(recycler)
                return
            }
            if (state.isPreLayout) {
                return
            }
            // Every real pass rebuilds positions 0 to 3 from scratch, so only what the recycler
            // hands back carries over between passes.
            removeAndRecycleAllViews(recycler)
            layoutItems(recycler)
        } catch (e: Exception) {
            // An exception is only logged, and views removed before it are not restored.
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, e, "【RtePortraitLayoutManager】【onLayoutChildren】error: ")
            }
        }
    }

}
