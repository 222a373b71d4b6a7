/*
 * Immutable pair of a tag's display name and its id, kept from being removed or renamed during
 * code shrinking.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
data class CapsuleBean(
    val tagName: String,
    val tagId: String
)
