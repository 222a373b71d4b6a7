/*
 * Hosts the library search fragment and builds the progress dialog that fragment shows while a
 * search runs.
 */
package com.obnevio.library.search

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.lightnote.R

class LibrarySearchActivity : EvernoteFragmentActivity() {

    override fun createFragment(): EvernoteFragment = LibrarySearchFragment()

    override fun getGAName(): String {
        return "LibrarySearchActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces portrait on every API level except Android 8.0 (O). On that release the
        // orientation is left as declared elsewhere.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            // 搜索中的进度对话框
            452 -> {
                // The fragment shows id 452 only for a non-empty search and removes it in
                // onSearchResult.
                buildProgressDialog(getString(R.string.library_searching_tips), false)
            }
            else -> super.buildDialog(id)
        }
    }
}
