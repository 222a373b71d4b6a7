/*
 * Draws group headers for a RecyclerView whose adapter is a StickAdapter. getItemOffsets reserves
 * headerHeight above each item the adapter marks as a header, and onDraw paints a header into that
 * gap above each such visible child. onDrawOver pins one header at the top for the first visible
 * item. When the next item starts a new group, the pinned header shrinks with that first item's
 * bottom, so the incoming header appears to push it up. Any other adapter gets no extra offsets
 * and no header drawing.
 */
package com.obnevio.lightnote.widget.decoration

import adapter.StickAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils

class StickDecoration(context: Context) : RecyclerView.ItemDecoration() {
    /**
     * This one height sets both the gap reserved above header items and the full height of the
     * pinned header.
     */
    private var headerHeight: Int = dpToPx(context, 60f)
    private val backgroundPaint: Paint =
        Paint().apply {
            color =
                ContextCompat.getColor(
                    context,
                    com.obnevio.lightnote.R.color.light_note_white
                )
        }

    private val textPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = dpToPx(context, 24f).toFloat()
            color =
                ContextCompat.getColor(
                    context,
                    com.obnevio.lightnote.R.color.light_note_text_color
                )
        }
    private val textStartPadding: Float = dpToPx(context, 15f).toFloat()
    private val textBottomOffset: Float = dpToPx(context, 20f).toFloat()

    private val textBounds: Rect = Rect()

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 2.75 is 41.25 +
     * 0.5 = 41.75, giving 41.
     */
    private fun dpToPx(
        context: Context,
        dp: Float
    ): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.adapter is StickAdapter) {
            val adapter = parent.adapter as StickAdapter
            // The gap must equal headerHeight, because onDraw paints the header into exactly the
            // headerHeight pixels above the child's top.
            if (adapter.isStickyHeader(parent.getChildLayoutPosition(view))) outRect.top = headerHeight else outRect.top = 0
        }
    }

    override fun onDraw(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDraw(c, parent, state)
        if (parent.adapter is StickAdapter) {
            val adapter = parent.adapter as StickAdapter

            val childCount = parent.childCount
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            // Only attached children are visited, so headers exist only for items currently laid
            // out.
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val childPosition = parent.getChildLayoutPosition(child)
                val isGroupHeader = adapter.isStickyHeader(childPosition)
                if (isGroupHeader) {
                    // 每一个Decoration部分向上超出Item的像素值
                    val top: Int = child.top - headerHeight - parent.paddingTop
                    val bottom = child.top
                    // A negative top means the header would reach above the top padding; such
                    // headers are skipped, and that area is covered by the pinned header drawn in
                    // onDrawOver.
                    if (top >= 0) {
                        c.drawRect(
                            left.toFloat(),
                            (bottom - headerHeight).toFloat(),
                            right.toFloat(),
                            bottom.toFloat(),
                            backgroundPaint
                        )
                        val groupName =
                            adapter.getStickyHeaderText(childPosition)
                        AppUtils.logInfo("onDraw groupName = $groupName isGroupHeader = $isGroupHeader")
                        textPaint.getTextBounds(
                            groupName,
                            0,
                            groupName.length,
                            textBounds
                        )
                        // The baseline sits textBottomOffset above the header's bottom, then drops
                        // by half the text height: bottom 300, offset 55 and text height 40 give a
                        // baseline at 265.
                        c.drawText(
                            groupName,
                            left + textStartPadding,
                            (bottom - textBottomOffset) + textBounds.height() / 2,
                            textPaint
                        )
                    }
                }
            }
        }
    }

    override fun onDrawOver(
        c: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.onDrawOver(c, parent, state)
        if (parent.adapter is StickAdapter) {
            val adapter = parent.adapter as StickAdapter
            // This cast requires a LinearLayoutManager; with any other manager it throws
            // ClassCastException.
            val layoutManager = parent.layoutManager as LinearLayoutManager
            // 获取当前屏幕第一个可见的item position
            val position = layoutManager.findFirstVisibleItemPosition()
            // An empty list reports NO_POSITION, which is negative, so no header is pinned.
            if (position < 0) {
                return
            }
            // If no view holder is bound at that position, no header is pinned in this frame.
            val itemView = parent.findViewHolderForAdapterPosition(position)?.itemView ?: return
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight
            val top = parent.paddingTop
            val bottom: Int
            // The check is on the next item: if it starts a new group, the first visible item is
            // the last of its group, and its header must be pushed out.
            val isGroupHeader = adapter.isStickyHeader(position + 1)
            val groupName = if (isGroupHeader) {
                val bottomY = itemView.bottom
                val bottomMax = bottomY - parent.paddingTop
                // The pinned height shrinks to the first item's bottom, measured from the top
                // padding. For example, headerHeight 165, an item bottom of 120 and paddingTop 0
                // give 120, so the header's lower edge follows the item as it scrolls up.
                bottom = if (headerHeight > bottomMax) {
                    bottomMax
                } else headerHeight
                adapter.getStickyHeaderText(position)
            } else {
                bottom = headerHeight
                adapter.getStickyHeaderText(position)
            }

            // endPoint is the pinned header's lower edge in canvas coordinates, starting from the
            // top padding.
            val endPoint = top + bottom
            c.drawRect(
                left.toFloat(),
                top.toFloat(),
                right.toFloat(),
                endPoint.toFloat(),
                backgroundPaint
            )

            AppUtils.logInfo("onDrawOver groupName = $groupName isGroupHeader = $isGroupHeader")
            textPaint.getTextBounds(
                groupName,
                0,
                groupName.length,
                textBounds
            )
            // restoreToCount undoes the clip, so later drawing on this canvas is not confined to
            // the header rectangle.
            val saveCount = c.save()
            // Only a header being pushed up by the next group is clipped
            if (isGroupHeader) {
                c.clipRect(left, top, right, endPoint)
            }
            c.drawText(
                groupName,
                left + textStartPadding,
                (endPoint - textBottomOffset) + textBounds.height() / 2,
                textPaint
            )
            c.restoreToCount(saveCount)
        }
    }
}
