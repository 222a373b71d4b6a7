/*
 * Holds a single text string; @Keep protects it from shrinking or renaming.
 */
package com.obnevio.lightnote.editor

import androidx.annotation.Keep

@Keep
data class InsertTextData(val text: String)
