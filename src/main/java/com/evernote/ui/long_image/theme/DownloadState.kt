package com.evernote.ui.long_image.theme

/** The download states of a theme's picture, as ThemeData.downloadState keeps them. */
object DownloadState {
    const val Downloaded = 1
    const val NotDownloaded = 2
    const val InProgress = 3
}
