package com.obnevio.lightnote.widget

import android.view.View

/**
 * Callbacks from SpanClickTouchListener; v is the touched view.
 */
interface TextClickListener{

    /**
     * 单击事件
     * @param v View
     */
    fun onSingleClick(v: View?)

    /**
     * 双击事件
     * @param v View
     */
    fun onDoubleClick(v: View?)

    /**
     * 长按事件
     * @param v View
     */
    fun onLongClick(v: View?)
}
