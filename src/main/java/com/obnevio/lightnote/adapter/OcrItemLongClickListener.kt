/*
 * Forwards a long press on an OCR cell to the adapter's listener, using the position given at
 * construction.
 */
package com.obnevio.lightnote.adapter

import android.view.View

internal class OcrItemLongClickListener(
    private val adapter: OcrTextItemResultAdapter,
    private val position: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // With no listener this returns false, so the long press is not consumed.
        return adapter.listener?.onItemLongClick(v, position) ?: false
    }
}
