/*
 * Holds an image URL and thumbnail URL; @Keep stops shrinking from renaming it.
 */
package com.evernote.android.room.entity

import androidx.annotation.Keep

@Keep
data class Image(
        val url: String,
        val thumbUrl: String
) {
}
