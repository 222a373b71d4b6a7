/*
 * Carries the guids of resources to delete; the list defaults to null.
 */
package com.obnevio.lightnote.repository

import androidx.annotation.Keep

@Keep
data class DeleteResRequestParam(
    var guid:List<String>?=null
)
