/*
 * Maps an OCR item to a string key made from its position number.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.adapter.OcrItem

internal object AdapterItemIdMapper : (OcrItem) -> String {
    override fun invoke(item: OcrItem): String {
        return item.position.toString()
    }
}
