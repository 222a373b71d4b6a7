/*
 * Forwards a click on an OCR cell to the adapter's listener with the position fixed when the
 * listener was built.
 */
package com.obnevio.lightnote.adapter

import android.view.View

/** listener 可空，为空时不处理点击。 */
internal class OcrItemClickListener(
    private val adapter: OcrTextItemResultAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onItemClick(v, position)
    }
}
