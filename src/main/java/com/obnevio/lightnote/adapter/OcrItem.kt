package com.obnevio.lightnote.adapter

/**
 * One OCR character cell with its index and block number; only isSelected can change in place.
 */
data class OcrItem(
    val char: Char,
    val position: Int,
    val blockIndex: Int,
    val isPlaceHolder: Boolean = false,
    var isSelected: Boolean = false
)
