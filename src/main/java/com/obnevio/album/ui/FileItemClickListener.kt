package com.obnevio.album.ui

import android.widget.Toast
import app.album.listener.AlbumFileClickListener
import com.evernote.util.ToastUtils
import com.obnevio.album.bean.AlbumFile
import com.obnevio.lightnote.R

/**
 * A cell of the grid: the first takes a photo, the others check or uncheck their file, up to the
 * most files and the largest total size allowed.
 */
internal class FileItemClickListener(private val activity: AlbumActivity) : AlbumFileClickListener {
    override fun onItemClick(album: AlbumFile, pisition: Int) {
        if (pisition == 0) {
            activity.takePhoto()
            return
        }
        val checked = activity.checkedFiles ?: return
        if (album.isChecked) {
            album.isChecked = false
            checked.remove(album)
        } else if (checked.size >= activity.maxCount) {
            ToastUtils.showToastText(activity.getString(R.string.album_toast_over_max, activity.maxCount), Toast.LENGTH_LONG)
            return
        } else if (activity.checkSizeLimit(album.size)) {
            album.isChecked = true
            checked.add(album)
        }
        activity.adapter?.notifyItemChanged(pisition)
        AlbumActivity.refreshSelectionViews(activity)
    }
}
