/*
 * A single drawing step that LongImageComposer applies to its shared canvas.
 */
package app.canvasdraw

import android.graphics.Canvas

interface LongImagePainter {
    fun draw(canvas: Canvas)
}
