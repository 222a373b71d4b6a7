package com.obnevio.album.ui

import android.app.Activity
import android.content.Intent
import app.util.AppUtils
import com.evernote.util.ToastUtils
import com.theartofdev.edmodo.cropper.CropImageView
import com.obnevio.lightnote.R

class CropCompleteListener(private val activity: CropPhotoActivity) :
    CropImageView.OnCropImageCompleteListener {
    override fun onCropImageComplete(view: CropImageView?, result: CropImageView.CropResult) {
        // Success needs no error and a uri. Any other combination logs the error, shows the crop
        // error toast and leaves the activity open.
        if (result.error == null && result.uri != null) {
            AppUtils.logInfo("CropPhotoActivity  ${result.uri}")
            Intent().apply {
                putExtra("crop_image_uri", result.uri)
                activity.setResult(Activity.RESULT_OK, this)
                activity.finish()
            }
        } else {
            AppUtils.logInfo("CropPhotoActivity  保存失败  ${result.error}")
            ToastUtils.showToast(R.string.crop_image_error)
        }
    }
}
