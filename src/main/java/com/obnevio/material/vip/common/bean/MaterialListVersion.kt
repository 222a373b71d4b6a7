/*
 * An immutable pair that ties a list type number to its version string.
 */
package com.obnevio.material.vip.common.bean

import androidx.annotation.Keep

@Keep
data class MaterialListVersion (
        val type: Int,
        val version: String
)
