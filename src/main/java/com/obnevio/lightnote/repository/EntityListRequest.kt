/*
 * Pairs a required label with pagination that may be null.
 */
package com.obnevio.lightnote.repository

import androidx.annotation.Keep
import com.obnevio.lightnote.bean.Pagination

@Keep
data class EntityListRequest(
    val label: String,
    val pagination: Pagination?
)
