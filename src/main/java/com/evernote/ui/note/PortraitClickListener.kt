/*
 * Forwards a row click to the adapter's item listener, if one is set, with the holder's adapter
 * position read at click time.
 */
package com.evernote.ui.note

import android.view.View

class PortraitClickListener(private val adapter: RtePortraitAdapter,
                            private val holder: RtePortraitAdapter.ViewNormalHolder):View.OnClickListener {
    override fun onClick(v: View) {
        adapter.itemClickListener?.onItemClick(holder.getAdapterPosition())
    }
}
