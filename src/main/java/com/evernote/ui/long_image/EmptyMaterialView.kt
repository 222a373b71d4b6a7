/*
 * Shows a material tile meaning "no material" in the long image preview. Its visuals follow the
 * view's selected state, and a separate flag controls the VIP badge.
 */
package com.evernote.ui.long_image

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.obnevio.lightnote.R
import kotlinx.android.synthetic.main.preview_long_image_no_material_item.view.*

class EmptyMaterialView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    init {
        inflate(context, R.layout.preview_long_image_no_material_item, this)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // The overlay's visibility follows the selected flag, so list code only needs to call
        // setSelected.
        selected_view.isVisible = selected
    }

    // The badge is hidden when the flag is set
    fun setVipBadge(enable: Boolean) {
        vip_badge.isVisible = !enable
    }

}
