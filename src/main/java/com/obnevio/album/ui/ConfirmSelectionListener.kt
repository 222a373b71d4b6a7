package com.obnevio.album.ui

import android.view.View

/** The confirm button: hands the checked files back, through the crop screen when one is wanted. */
internal class ConfirmSelectionListener(private val activity: AlbumActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        AlbumActivity.confirmSelection(activity)
    }
}
