package com.obnevio.album.mvp

import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder

/** The photo picker's screen and the presenter that reads the device's album for it. */
interface AlbumContract {

    interface View {
        /** The album's folders, the first holding every file, and the files that stay checked. */
        fun onFoldersLoaded(folders: ArrayList<AlbumFolder>?, checkedFiles: ArrayList<AlbumFile>?)
    }

    interface Presenter {
        fun loadAlbum(checkedFiles: ArrayList<AlbumFile>?)

        fun detach()
    }
}
