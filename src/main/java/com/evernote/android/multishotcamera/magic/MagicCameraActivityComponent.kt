package com.evernote.android.multishotcamera.magic

/**
 * Injects the multi-shot camera's screens.
 */
interface MagicCameraActivityComponent {
    fun inject(activity: MagicGalleryActivity)
}
