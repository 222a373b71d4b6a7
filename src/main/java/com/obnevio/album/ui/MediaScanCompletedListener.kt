package com.obnevio.album.ui

import android.media.MediaScannerConnection
import android.net.Uri

/**
 * The scan of a new photo only makes it show in the device's album for other apps; the picker has
 * already handed it back, so nothing waits for the scan to end.
 */
internal class MediaScanCompletedListener(private val activity: AlbumActivity) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
    }
}
