/*
 * Handles privilege list item clicks by doing nothing, whatever the index.
 */
package com.obnevio.lightnote.ui

import com.obnevio.lightnote.adapter.PrivilegeListAdapter

class PrivilegeAdapterCallback : PrivilegeListAdapter.OnPrivilegeClickListener {
    override fun onPrivilegeClick(index: Int) {
        // NOOP
    }
}
