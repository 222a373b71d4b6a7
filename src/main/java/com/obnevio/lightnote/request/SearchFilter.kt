/*
 * Four search criteria: an integer type and three boolean content flags.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class SearchFilter(
         val searchType : Int,
         val hasTag : Boolean,
         val hasImg : Boolean,
         val hasLink : Boolean
)
