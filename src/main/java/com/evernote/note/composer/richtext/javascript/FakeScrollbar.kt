/*
 * Draws a scrollbar thumb from the web view's scroll metrics, with offset and extent taken as
 * fractions of the range. Each setter stores one value and asks for a redraw, so the three values
 * can arrive in any order.
 */
package com.evernote.note.composer.richtext.javascript

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A scrollbar drawn beside the editor's web view from the scroll metrics the web view reports.
 */
class FakeScrollbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var extent = 0
    private var offset = 0
    private var range = 0
    private val paint = Paint().apply { color = 0x80808080.toInt() }

    fun setExtent(extent: Int) {
        this.extent = extent
        invalidate()
    }

    fun setOffset(offset: Int) {
        this.offset = offset
        invalidate()
    }

    fun setRange(range: Int) {
        this.range = range
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn when there is no range or when all the content fits. This check also
        // keeps the divisions below away from zero.
        if (range <= 0 || extent >= range) {
            return
        }
        // Example: height 1000, range 4000, offset 2000 and extent 1000 give a thumb from 500 to
        // 750.
        val top = height.toFloat() * offset / range
        val thumb = height.toFloat() * extent / range
        canvas.drawRect(0f, top, width.toFloat(), top + thumb, paint)
    }
}
