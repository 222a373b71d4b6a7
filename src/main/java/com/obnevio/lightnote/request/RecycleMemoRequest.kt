/*
 * Pairs a memo guid with a RecycleOperation value; @Keep prevents renaming.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep
import com.obnevio.lightnote.bean.RecycleOperation

@Keep
data class RecycleMemoRequest(
        val guid : String,
        val operation: RecycleOperation
)
