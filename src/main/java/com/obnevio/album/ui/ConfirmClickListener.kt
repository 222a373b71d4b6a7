/*
 * On click, it registers CropCompleteListener and then starts an async save of the current crop
 * into a new temp uri from NetworkUtils, as JPEG at quality 90 with no resizing. The listener is
 * registered first so it is in place when the save ends.
 */
package com.obnevio.album.ui

import android.graphics.Bitmap
import android.view.View
import com.evernote.ui.helper.NetworkUtils
import com.theartofdev.edmodo.cropper.CropImageView
import com.obnevio.album.widget.AlbumCropImageView
import com.obnevio.lightnote.R

class ConfirmClickListener(private val activity: CropPhotoActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.findViewById<AlbumCropImageView>(R.id.cropImageView).setOnCropImageCompleteListener(CropCompleteListener(activity))
        val uri = NetworkUtils.createTempUri(true)
        activity.findViewById<AlbumCropImageView>(R.id.cropImageView).saveCroppedImageAsync(uri, Bitmap.CompressFormat.JPEG, 90, 0, 0, CropImageView.RequestSizeOptions.NONE)
    }
}
