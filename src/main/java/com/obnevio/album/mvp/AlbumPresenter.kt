package com.obnevio.album.mvp

import android.content.Context
import android.provider.MediaStore
import com.obnevio.album.bean.MimeTypeFilter
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Reads the pictures (and, with [MODE_IMAGE_AND_VIDEO], the videos) of the device's media store,
 * newest first, into one folder of everything followed by a folder per album. Files in the
 * checked list come back checked. [filter], when given, leaves out files of its MIME types (the memo editor's, HEIC pictures).
 */
class AlbumPresenter(
    context: Context,
    private var view: AlbumContract.View?,
    private val mode: Int,
    private val filter: MimeTypeFilter?
) : AlbumContract.Presenter {

    private val appContext = context.applicationContext
    private var disposable: Disposable? = null

    override fun loadAlbum(checkedFiles: ArrayList<AlbumFile>?) {
        disposable?.dispose()
        disposable = Observable.fromCallable { readFolders(checkedFiles ?: ArrayList()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.onFoldersLoaded(it, checkedFiles) }, { view?.onFoldersLoaded(arrayListOf(AlbumFolder()), checkedFiles) })
    }

    override fun detach() {
        disposable?.dispose()
        view = null
    }

    private fun readFolders(checked: List<AlbumFile>): ArrayList<AlbumFolder> {
        val files = ArrayList<Pair<AlbumFile, String>>()
        readMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files)
        if (mode == MODE_IMAGE_AND_VIDEO) {
            readMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, files)
        }
        files.sortByDescending { it.first.addDate }
        val all = AlbumFolder().apply { setChecked(true) }
        val byBucket = LinkedHashMap<String, AlbumFolder>()
        for ((file, bucket) in files) {
            if (filter != null && filter.mimeTypes.contains(file.mimeType)) continue
            file.isChecked = checked.contains(file)
            all.addAlbumFile(file)
            byBucket.getOrPut(bucket) { AlbumFolder().apply { name = bucket } }.addAlbumFile(file)
        }
        return ArrayList<AlbumFolder>().apply {
            add(all)
            addAll(byBucket.values)
        }
    }

    /** Each file's path and uri are its content uri in the media store, which the editors and savers open. */
    private fun readMedia(uri: android.net.Uri, into: MutableList<Pair<AlbumFile, String>>) {
        val columns = arrayOf(
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.DISPLAY_NAME
        )
        appContext.contentResolver.query(uri, columns, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                into.add(AlbumFile().apply {
                    path = android.content.ContentUris.withAppendedId(uri, cursor.getLong(0)).toString()
                    uriString = path
                    name = cursor.getString(6)
                    mimeType = cursor.getString(2)
                    size = cursor.getLong(3)
                    addDate = cursor.getLong(4)
                    duration = cursor.getLong(5)
                } to (cursor.getString(1) ?: ""))
            }
        }
    }

    companion object {
        const val MODE_IMAGE_AND_VIDEO = 2
    }
}
