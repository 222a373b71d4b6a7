/*
 * Closes the crop screen on click, without saving any crop.
 */
package com.obnevio.album.ui

import android.view.View

class BackClickListener(private val activity: CropPhotoActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.finish()
    }
}
