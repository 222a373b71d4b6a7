/*
 * Listens for clicks on one grid cell and forwards its ShareTarget to the adapter's onItemClick,
 * which in ActivityShareDialog is a ShareChannelClickHandler.
 */
package com.evernote.share

import android.view.View

import share.ShareTarget

class ShareItemClickListener(
    private val channel: ShareTarget,
    private val adapter: ActivityShareDialog.ActivityShareAdapter,
    holder: ActivityShareDialog.ActivityShareAdapter.ShareViewHolder,
): View.OnClickListener{
    override fun onClick(v: View?) {
        adapter.onItemClick.invoke(channel)
    }
}
