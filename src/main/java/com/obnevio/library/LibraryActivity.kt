/*
 * Hosts the library container fragment and feeds it URIs from three sources: a drop onto the
 * window, a URI list extra at creation, and later intents. Drops and the creation extra are
 * wrapped into one multi-item send intent. New intents go to the main fragment unchanged.
 */
package com.obnevio.library

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.DragEvent
import android.view.View
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import tab.LibraryTab

class LibraryActivity : EvernoteFragmentActivity() {
    override fun getGAName(): String {
        return TAG
    }

    private val TAG: String = "LibraryActivity"
    companion object {
        const val NO_FLAG = 0
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun createFragment(): EvernoteFragment? {
        // Intent extras are copied after TAB_TYPE, so an incoming TAB_TYPE extra overrides the
        // all-items default.
        return LibraryContainerFragment().apply {
            val args = Bundle().apply {
                putSerializable("TAB_TYPE", LibraryTab.TAB_ALL)
                intent?.extras?.let { putAll(it) }
            }
            arguments = args
        }
    }

    // Hands the URIs to the main fragment as a multi-item share intent
    private fun forwardUris(sendList: ArrayList<Uri>) {
        // An empty list sends nothing, so a missing or empty extra in onCreate has no effect.
        if (sendList.isNotEmpty()) {
            Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                putExtra("TAB_TYPE", LibraryTab.TAB_ALL)
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, sendList)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }.also { mMainFragment.handleNewIntent(it) }
        }
    }

    private fun handleDragDrop(view: View, event: DragEvent): Boolean {
        val sendList = ArrayList<Uri>()
        // Returns false when the drop has no clip data, no items, or no item with a URI.
        event.clipData?.takeIf { it.itemCount != 0 }?.also { clipData ->
            for (i in 0 until clipData.itemCount) {
                clipData.getItemAt(i)?.takeIf { it.uri != null }?.apply {
                    sendList.add(uri)
                }
            }
        } ?: return false
        if (sendList.isEmpty()) {
            return false
        }
        Log.d(TAG, "drop uriList = ${sendList}")
        // Permission is held only while forwardUris runs and is released right after. A null grant
        // rejects the drop.
        val dropPermissions = this.requestDragAndDropPermissions(event) ?: return false
        forwardUris(sendList)
        dropPermissions.release()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Events other than a drop return true, so the view keeps receiving the drag.
        window.decorView.setOnDragListener { view, event -> event.action != DragEvent.ACTION_DROP || handleDragDrop(view, event) }

        if (intent.hasExtra("INTENT_URI_LISGT_KEY")) {
            forwardUris(intent.getParcelableArrayListExtra<Uri>("INTENT_URI_LISGT_KEY") ?: ArrayList())
        }
        AnalyticsTracker.trackEvent("Library", "enter_library", "", null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "onNewIntent intent = $intent")
        mMainFragment.handleNewIntent(intent)
    }
}
