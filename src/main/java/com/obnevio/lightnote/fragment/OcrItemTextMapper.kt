/*
 * Maps an OCR item to the string form of its position field.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.adapter.OcrItem

object OcrItemTextMapper : (OcrItem) -> String {
    override fun invoke(ocrItem: OcrItem): String {
        return ocrItem.position.toString()
    }
}
