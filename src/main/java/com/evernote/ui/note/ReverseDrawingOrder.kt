/*
 * Reverses child drawing order so the first child is drawn last, on top; with 4 children, drawing
 * index 0 returns child 3.
 */
package com.evernote.ui.note

import androidx.recyclerview.widget.RecyclerView

/**
 * 倒序
 */
internal object ReverseDrawingOrder : RecyclerView.ChildDrawingOrderCallback {
    override fun onGetChildDrawingOrder(childCount: Int, drawingIndex: Int): Int {
        return childCount - 1 - drawingIndex
    }
}
