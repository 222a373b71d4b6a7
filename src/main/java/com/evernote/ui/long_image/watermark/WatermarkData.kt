/*
 * Wraps one watermark material together with its selection flag, and derives how the watermark
 * text is drawn.
 */
package com.evernote.ui.long_image.watermark

import android.graphics.Color
import android.graphics.Typeface
import app.theme.model.ThemeTier
import com.obnevio.material.vip.common.bean.LargeImageWaterMark
import com.obnevio.material.vip.common.bean.MaterialVip

open class WatermarkData(val materialVip: MaterialVip<LargeImageWaterMark>, var selected: Boolean) {

    val textColor: Int
        get() = try {
            // A null or malformed color makes parseColor throw, so the fixed grey is used instead.
            Color.parseColor(materialVip.entity?.color)
        } catch (t: Throwable) {
            // If color invalid.
            Color.parseColor("#BABABA")
        }

    val typeface: Typeface
        get() = when (materialVip.entity?.wordForm?.toLowerCase()) {
            "serif" -> Typeface.SERIF
            "monospace" -> Typeface.MONOSPACE
            "sans" -> Typeface.SANS_SERIF
            else -> Typeface.DEFAULT
        }

    open fun isRestricted(): Boolean {
        // Restricted only when the material's limit map has an entry for the default tier; a null
        // map counts as unrestricted.
        return materialVip.userLimitMap?.containsKey(ThemeTier.DEFAULT.type) ?: false
    }

}
