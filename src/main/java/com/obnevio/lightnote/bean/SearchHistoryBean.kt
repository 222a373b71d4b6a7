/*
 * Holds one search history entry as its text content.
 */
package com.obnevio.lightnote.bean

import androidx.annotation.Keep

@Keep
class SearchHistoryBean(val content: String)
