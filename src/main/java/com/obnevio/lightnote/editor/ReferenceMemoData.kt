/*
 * Describes a referenced memo: a required id plus optional content, voice duration and images.
 */
package com.obnevio.lightnote.editor

import androidx.annotation.Keep

@Keep
data class ReferenceMemoData(
    val id:String,
    val content: String? = null,
    val voiceDuration:String? = null,
    val images:List<ReferenceMemoImages>? = null
)
