/*
 * Inflates a watermark preview card into this FrameLayout and offers setters that update its child
 * views: a selection overlay, the sample text's typeface and colour, and a badge image. Each
 * setter looks its child up by id on every call.
 */
package com.evernote.ui.long_image.watermark

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.obnevio.lightnote.R

class WatermarkItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // Inflating with this as the root attaches the layout directly, which is why the setters
        // can find its children with findViewById.
        inflate(context, R.layout.long_image_preview_watermark_item, this);
        findViewById<CardView>(R.id.card_view).also { card ->
            card.setBackgroundResource(R.drawable.preview_long_image_watermark_bg)
        }
    }
    /**
     * Super is called first so the view's own selected state still updates, then the overlay is
     * shown only while selected.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        (findViewById<FrameLayout>(R.id.selected_view)).also {
            it.visibility = if(selected) { VISIBLE }else{ GONE }
        }
    }
    fun setTypeFace(typeface: Typeface) {
        (findViewById<TextView>(R.id.text)).also {
            it.setTypeface(typeface);
        }
    }
    fun setTextColor(colorInt: Int) {
        (findViewById<TextView>(R.id.text)).also {
            it.setTextColor(colorInt);
        }
    }
    /**
     * The badge is GONE when isRestricted is true and VISIBLE otherwise.
     */
    fun setVipBadge(isRestricted: Boolean) {
        (findViewById<ImageView>(R.id.vip_badge)).also { badge ->
            badge.visibility = if (isRestricted) {
                GONE
            } else {
                VISIBLE
            }
        }
    }
}
