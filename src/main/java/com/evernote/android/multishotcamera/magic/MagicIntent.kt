package com.evernote.android.multishotcamera.magic

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * How the multi-shot camera is started: from the widget or not, and whether it may ask for the
 * location permission to tag its images.
 */
@Parcelize
data class MagicIntent(
    val isFromWidget: Boolean,
    val askForLocationPermission: Boolean,
    val isFromOcr: Boolean = false
) : Parcelable {

    /** Starts the camera to take pictures for text recognition. */
    fun createIntentFromOCR(context: Context): Intent =
        Intent(context, MagicCameraActivity::class.java).putExtra(EXTRA_MAGIC_INTENT, copy(isFromOcr = true))

    class Builder {
        private var fromWidget = false
        private var askForLocation = false

        fun setIsFromWidget(fromWidget: Boolean) = apply { this.fromWidget = fromWidget }

        fun setAskForLocationPermission(ask: Boolean) = apply { askForLocation = ask }

        fun build() = MagicIntent(fromWidget, askForLocation)
    }

    companion object {
        const val EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT"

        @JvmStatic
        fun from(intent: Intent?): MagicIntent = intent?.getParcelableExtra(EXTRA_MAGIC_INTENT) ?: Builder().build()
    }
}
