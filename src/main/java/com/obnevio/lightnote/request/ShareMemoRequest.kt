/*
 * Wraps a single memo guid; @Keep stops shrinkers renaming the field.
 */
package com.obnevio.lightnote.request

import androidx.annotation.Keep

@Keep
data class ShareMemoRequest(val guid : String)
