package com.obnevio.album.ui

import android.view.View
import app.album.listener.ViewClickListener

/** A folder picked in the folder dialog: the grid shows its files. */
internal class FolderSelectListener(private val activity: AlbumActivity) : ViewClickListener {
    override fun onViewClick(bive: View, pisition: Int) {
        AlbumActivity.onFolderSelected(activity, pisition)
    }
}
