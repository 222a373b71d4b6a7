/*
 * Popup with two text buttons that reports the chosen action through actionCallback: the
 * save-picture button passes 3 and the look-memo button passes 2.
 */
package com.obnevio.lightnote.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.obnevio.lightnote.R

class GalleryOperatePopup(context: Context) : PopupWindow(context) {

    init {
        // The background drawable, together with the outside-touchable and focusable flags, lets a
        // touch outside the window close the popup.
        setBackgroundDrawable(ColorDrawable())
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.pop_window_gallery_operate, null, false)
        setContentView(contentView)
        contentView.findViewById<TextView>(R.id.btn_save_pic).setOnClickListener(SavePicClickListener(this))
        contentView.findViewById<TextView>(R.id.btn_look_memo).setOnClickListener(LookMemoClickListener(this))
    }

    /**
     * Set by the caller; while null, button clicks do nothing.
     */
    var actionCallback:((Int)->Unit)? = null

}
