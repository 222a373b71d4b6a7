package com.obnevio.album.ui

import android.view.View

/** The folder switch: shows the album's folders to pick from. */
internal class SwitchClickListener(private val activity: AlbumActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        AlbumActivity.showFolderDialog(activity)
    }
}
