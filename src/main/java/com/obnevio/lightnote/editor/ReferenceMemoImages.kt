/*
 * Pairs an image id with its url for a referenced memo.
 */
package com.obnevio.lightnote.editor

import androidx.annotation.Keep

@Keep
data class ReferenceMemoImages(val id:String, val url:String)
