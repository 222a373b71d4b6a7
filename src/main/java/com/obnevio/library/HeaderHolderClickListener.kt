/*
 * Switches the library list between grid and list layouts when the header's switch is tapped. It
 * then scrolls back to the top, stores the new type in LibraryViewTypePrefs under the fragment's
 * gaName and tab, and sets the switch icon to match.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.MyLibraryFragment.HeaderHolder
import com.obnevio.library.MyLibraryFragment.MaterialListAdapter
import library.material.MaterialSelection
import library.material.LibraryViewType
import library.material.LibraryViewTypePrefs

class HeaderHolderClickListener(
    private val adapter: MaterialListAdapter,
    private val headerViewHolder: HeaderHolder
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // Switches between the two view types
        val fragment = adapter.fragment
        when (fragment.layoutType) {
            LibraryViewType.GRID -> {
                fragment.layoutType = LibraryViewType.LIST
                // The layout manager is replaced and all rows are rebound.
                fragment.recyclerView?.layoutManager = fragment.linearLayoutManager
                fragment.materialAdapter?.notifyDataSetChanged()
            }
            LibraryViewType.LIST -> {
                fragment.layoutType = LibraryViewType.GRID
                // Going to grid leaves the layout-manager change to the adapter, while going to
                // list swaps in the linear manager and rebinds the rows here.
                adapter.updateLayoutManager()
            }
        }

        fragment.recyclerView?.scrollToPosition(0)

        // The fragment's tab must be set by now, or the !! throws after the layout has already
        // changed.
        LibraryViewTypePrefs().setViewType(fragment.gaName, fragment.tab!!, fragment.layoutType)
        headerViewHolder.switchView.setImageResource(MaterialSelection.fromViewType(fragment.layoutType))
    }

}
