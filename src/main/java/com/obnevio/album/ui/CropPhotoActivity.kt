/*
 * Crop screen that AlbumActivity opens with request code 2 and an "image_uri" extra. Glide loads
 * that uri as a bitmap into CropBitmapTarget, and a missing or empty extra leaves the crop view
 * empty. The back button closes the screen. Confirm starts the save whose completion goes to
 * CropCompleteListener, and a touch listener changes the crop view background while it is being
 * dragged.
 */
package com.obnevio.album.ui

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obnevio.album.widget.AlbumCropImageView
import com.obnevio.base.BaseActivity
import com.obnevio.lightnote.R

/**
 * 裁剪页
 */

class CropPhotoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_photo)
        if (intent != null) {
            val imagePath = intent.getStringExtra("image_uri")
            if (!imagePath.isNullOrEmpty()) {
                Glide.with(this).asBitmap().load(Uri.parse(imagePath)).into(CropBitmapTarget(this))
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))
        findViewById<TextView>(R.id.tv_crop_confirm).setOnClickListener(ConfirmClickListener(this))
        findViewById<AlbumCropImageView>(R.id.cropImageView).setOnTouchListener(CropTouchListener(this))
    }
}
