/*
 * Holds a single sig string; @Keep stops shrinking from removing it.
 */
package com.obnevio.lightnote.repository.file

import androidx.annotation.Keep

@Keep
data class GetSigReplyData(
    var sig: String
)
