/*
 * Wraps a single memo guid; @Keep leaves the field name intact.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class DeleteMemoRequest(val guid :String)
