/*
 * Holds a section header's title and description string resource IDs.
 */
package com.evernote.adapter

import androidx.annotation.StringRes

data class TitleBean(
    @StringRes
    val titleRes: Int,
    @StringRes
    val desc: Int
)
