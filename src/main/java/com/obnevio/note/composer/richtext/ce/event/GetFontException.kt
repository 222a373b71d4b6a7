/*
 * Describes a font-loading failure with a numeric code and a text; the text also becomes the
 * exception message.
 */
package com.obnevio.note.composer.richtext.ce.event

import androidx.annotation.Keep

@Keep
data class GetFontException(
    val errorCode: Int,
    val errorMsg: String
) : Exception(errorMsg) {

    companion object {

        const val MATERIAL_RECEIVE_DATA_EMPTY = 1

    }

}
