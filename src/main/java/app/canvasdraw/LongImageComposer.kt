/*
 * Sizes one RGB_565 bitmap for the long image and runs painters on its canvas in the order they
 * were added, so later painters draw over earlier ones. build returns that same bitmap each time
 * it is called.
 */
package app.canvasdraw

import android.graphics.Bitmap
import android.graphics.Canvas

import com.evernote.ui.long_image.theme.ThemeData
import com.obnevio.lightnote.widget.calendar.CalendarUtils

class LongImageComposer(bitmap: Bitmap, extraHeight: Int, theme: ThemeData?) {

    private val processors = mutableListOf<LongImagePainter>()
    private var bitmap: Bitmap
    private val canvas: Canvas

    init {
        // Each band is 100dp only when the theme has that text. For example, if 100dp is 300px, a
        // 1000px-high source with extraHeight 200 and both texts gives 300 + 1000 + 200 + 300 =
        // 1800px.
        val upSpace = if (theme?.hasUpText() == true) CalendarUtils.dpToPx(100) else 0
        val lowSpace = if (theme?.hasLowText() == true) CalendarUtils.dpToPx(100) else 0
        // RGB_565 has no alpha channel, so painters cannot leave transparent areas.
        this.bitmap = Bitmap.createBitmap(
            bitmap.width,
            upSpace + bitmap.height + extraHeight + lowSpace,
            Bitmap.Config.RGB_565
        )
        canvas = Canvas(this.bitmap)
    }

    fun addProcessor(bitmapProcessor: LongImagePainter): LongImageComposer {
        processors.add(bitmapProcessor)
        return this
    }

    fun build(): Bitmap {
        // The list is not cleared, so a second build paints every step again on the same bitmap.
        processors.forEach {
            it.draw(canvas)
        }
        return bitmap
    }
}
