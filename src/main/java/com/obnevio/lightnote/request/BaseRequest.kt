/*
 * Holds a nullable scope, "memo" unless given; @Keep blocks renaming.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class BaseRequest (
    val scope :String? = "memo"
)
