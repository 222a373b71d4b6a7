/*
 * Clips a view's outline to a rounded rectangle of its full size, with a corner radius of 10 dp.
 */
package com.evernote.ui.long_image

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.obnevio.lightnote.widget.calendar.dpToPx

class RoundOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, dpToPx(10).toFloat())
    }
}
