/*
 * Mutable review time, type and note count, each starting at zero.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class ReviewData(
        var reviewTime: Int = 0,
        var type: Int = 0,
        var noteCount: Int = 0
)
