/*
 * Recycle-bin screen: it hosts the same feed fragment as the main screen but passes
 * PAGE_RECYCLE_BIN as page_type. It wires the back icon to finish and sends a page-shown tracking
 * event from onCreate.
 */
package com.obnevio.lightnote.ui

import android.os.Bundle
import android.widget.ImageView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.lightnote.R
import com.obnevio.lightnote.bean.PageType
import com.obnevio.lightnote.util.LightNoteTracker

class RecycleBinActivity: EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment {
        val fragment = MemoFeedsFragment()
        val bundle = Bundle()
        // This page_type value is the only difference from the fragment that MemoMainActivity
        // builds for its home feed.
        bundle.putSerializable("page_type", PageType.PAGE_RECYCLE_BIN)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Sent on every onCreate, including re-creation after a configuration change, as homepage
        // / page_shown / trash / show.
        LightNoteTracker.track {
            setEvent(
                "homepage",
                "page_shown",
                "trash",
                "show"
            )
        }
    }
    /**
     * The layout must contain an iv_back ImageView, which onCreate looks up without a null check.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_bin_recycle
    }

    override fun isPinLockable(): Boolean {
        return false
    }
}
