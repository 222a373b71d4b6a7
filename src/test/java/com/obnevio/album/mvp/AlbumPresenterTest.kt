/*
 * Checks that the album presenter, reading pictures from a test content provider, gives its view a
 * first folder holding every picture and then one folder per album, each sorted newest first, with
 * the pictures passed in as checked marked checked. Setup puts RxJava's io and main-thread work on
 * the trampoline scheduler and registers the provider under the "media" authority; teardown puts
 * the schedulers back so later tests run normally.
 */
package com.obnevio.album.mvp

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.obnevio.album.bean.AlbumFile
import com.obnevio.album.bean.AlbumFolder
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlbumPresenterTest {

    /** The device's pictures: id, album, type, size, date added, duration, name. */
    class Pictures : ContentProvider() {
        override fun onCreate() = true
        /**
         * The cursor's columns come from the caller's projection and rows are filled by position,
         * so each row's values must follow that projection's order; queries whose path lacks
         * "images" get an empty cursor.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
            MatrixCursor(projection).apply {
                if (uri.path!!.contains("images")) {
                    // Dates added are 100, 300 and 200, so newest first is shot.png (300), new.jpg
                    // (200), old.jpg (100).
                    addRow(arrayOf(1L, "Camera", "image/jpeg", 10L, 100L, 0L, "old.jpg"))
                    addRow(arrayOf(2L, "Screenshots", "image/png", 20L, 300L, 0L, "shot.png"))
                    addRow(arrayOf(3L, "Camera", "image/jpeg", 30L, 200L, 0L, "new.jpg"))
                }
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Before
    fun runInPlace() {
        // Trampoline runs the load on the calling thread, so onFoldersLoaded fires before
        // loadAlbum returns; otherwise loaded would still be null when the assertions read it.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        Robolectric.setupContentProvider(Pictures::class.java, "media")
    }

    @After
    fun reset() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun picturesComeNewestFirstInOneFolderOfAllAndOnePerAlbumKeepingTheCheckedOnes() {
        var loaded: ArrayList<AlbumFolder>? = null
        // Id 1 is old.jpg, which the assertions expect to come back checked.
        val checked = AlbumFile().apply { path = "content://media/external/images/media/1" }
        AlbumPresenter(RuntimeEnvironment.getApplication(), object : AlbumContract.View {
            override fun onFoldersLoaded(folders: ArrayList<AlbumFolder>?, checkedFiles: ArrayList<AlbumFile>?) {
                loaded = folders
            }
        }, 1, null).loadAlbum(arrayListOf(checked))

        val folders = loaded!!
        // A null name marks the all-pictures folder; Screenshots comes before Camera, matching the
        // order of their newest pictures (300, then 200).
        assertEquals(listOf(null, "Screenshots", "Camera"), folders.map { it.name })
        assertEquals(listOf("shot.png", "new.jpg", "old.jpg"), folders[0].albumFiles.map { it.name })
        assertEquals(listOf("new.jpg", "old.jpg"), folders[2].albumFiles.map { it.name })
        assertTrue(folders[0].albumFiles.last().isChecked)
        assertFalse(folders[0].albumFiles.first().isChecked)
    }
}
