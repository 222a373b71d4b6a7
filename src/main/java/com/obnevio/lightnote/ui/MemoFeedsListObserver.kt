/*
 * Replaces the feed's memo list with each emitted list and redraws the whole adapter.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import app.util.AppUtils
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.repository.MemoSyncService

internal class MemoFeedsListObserver(private val fragment: MemoFeedsFragment) : Observer<List<MemoRelation>> {

    override fun onChanged(t: List<MemoRelation>) {
        AppUtils.logInfo("LightNoteFeedsFragment memeDaoDataLiveData is ${t.size}")
        // Clearing before addAll makes the fragment's list a copy of the latest emission rather
        // than an accumulation.
        fragment.memoRelationList.clear()
        fragment.memoRelationList.addAll(t)
        fragment.noteFeedsAdapter.layoutType = fragment.dataType
        fragment.noteFeedsAdapter.notifyDataSetChanged()
        // An empty result leaves the refresh indicator running.
        if (t.isNotEmpty()) {
            fragment.invokeFinishRefresh()
        }
        // Starts a sync on every emission, empty or not.
        MemoSyncService.startSync()
    }
}
