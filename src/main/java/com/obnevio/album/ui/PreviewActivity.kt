/*
 * Shows the passed files in a ViewPager with one checkbox that follows the current page, and edits
 * previewFile's checked list in place. Leaving goes through finish, which returns the whole
 * PreviewFile as RESULT_OK.
 */
package com.obnevio.album.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.album.adapter.PreviewAdapter
import com.obnevio.album.bean.PreviewFile
import com.obnevio.lightnote.R

/**
 * Pages through the files the picker passed, each one checkable; leaving hands the checked ones
 * back (EXTRA_PREVIEW_IMAGES), whichever way the screen is left.
 */
class PreviewActivity : EvernoteFragmentActivity() {

    private lateinit var previewFile: PreviewFile
    private lateinit var pager: ViewPager
    private lateinit var checkBox: CheckBox

    override fun isPinLockable(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.album_preview_activity)
        // A missing extra falls back to a default PreviewFile rather than failing on a null.
        previewFile = intent.getParcelableExtra("EXTRA_PREVIEW_IMAGES") ?: PreviewFile()
        pager = findViewById(R.id.album_preview_pager)
        checkBox = findViewById(R.id.album_preview_check)
        pager.adapter = PreviewAdapter(this, previewFile.allFiles)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showChecked(position)
        })
        pager.currentItem = previewFile.currentPosition
        // The page listener fires only on a change, and setting the current item to the page
        // already shown does not fire it, so the first box is set by hand.
        showChecked(pager.currentItem)
        checkBox.setOnClickListener { toggle(pager.currentItem) }
        findViewById<android.view.View>(R.id.album_preview_confirm).setOnClickListener { finish() }
    }

    private fun showChecked(position: Int) {
        // getOrNull keeps an out-of-range position from throwing; such a page shows as unchecked.
        checkBox.isChecked = previewFile.allFiles.getOrNull(position)?.isChecked == true
    }

    private fun toggle(position: Int) {
        val file = previewFile.allFiles.getOrNull(position) ?: return
        val checked = previewFile.checkedFiles
        if (file.isChecked) {
            file.isChecked = false
            checked.remove(file)
        } else if (previewFile.limitCount in 1..checked.size) {
            ToastUtils.showToastText(getString(R.string.album_toast_over_max, previewFile.limitCount), Toast.LENGTH_LONG)
        } else {
            file.isChecked = true
            checked.add(file)
        }
        showChecked(position)
    }

    override fun finish() {
        // Back presses end in finish too, so the edits come back however the screen is left.
        setResult(Activity.RESULT_OK, Intent().putExtra("EXTRA_PREVIEW_IMAGES", previewFile))
        super.finish()
    }
}
