/*
 * Holds a connection-check result, with a flag and a full name that may both be null.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionDataBean(
        val hasConnection: Boolean?,
        val fullName: String?
)
