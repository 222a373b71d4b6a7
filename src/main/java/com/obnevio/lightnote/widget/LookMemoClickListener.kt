/*
 * Click listener that reports action code 2 to the popup's actionCallback, if set.
 */
package com.obnevio.lightnote.widget

import android.view.View

class LookMemoClickListener(private val popupWindow : GalleryOperatePopup) : View.OnClickListener{

    override fun onClick(v: View?) {
        popupWindow.actionCallback?.invoke(2)
    }
}
