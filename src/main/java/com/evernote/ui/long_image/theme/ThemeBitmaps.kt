/*
 * Holds the optional bitmaps for a theme's four corners, background and thumbnail.
 */
package com.evernote.ui.long_image.theme

import android.graphics.Bitmap

data class ThemeBitmaps(
    val leftTop: Bitmap?,
    val leftBottom: Bitmap?,
    val rightTop: Bitmap?,
    val rightBottom: Bitmap?,
    val background: Bitmap?,
    val thumbnail: Bitmap?,
)
