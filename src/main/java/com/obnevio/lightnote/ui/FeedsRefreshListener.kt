/*
 * Handles pull-to-refresh on the memo feed. With no network it shows an error toast and stops the
 * spinner at once. Otherwise it starts a memo sync and ends the refresh as successful after 1500
 * ms.
 */
package com.obnevio.lightnote.ui

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.obnevio.lightnote.R
import com.obnevio.lightnote.repository.MemoSyncService

class FeedsRefreshListener(private val fragment: MemoFeedsFragment) : OnRefreshListener {
    override fun onRefresh(it: RefreshLayout) {
        val hasntNetwork = NetworkUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())
        if (hasntNetwork) {
            ToastUtils.showToast(R.string.kollector_net_error)
            (fragment.findCachedView(R.id.smart_refresh_layout) as SmartRefreshLayout).finishRefresh()
            return
        }
        MemoSyncService.startSync()

        (it as SmartRefreshLayout).finishRefresh(1500 ,true)

    }
}
