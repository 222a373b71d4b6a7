package com.obnevio.library

import android.view.View
import com.obnevio.library.MyLibraryFragment.HeaderHolder
import com.obnevio.library.MyLibraryFragment.MaterialListAdapter
import enums.EnumOrdinals
import library.material.MaterialSelection
import library.material.ViewTypeHelper

class HeaderHolderClickListener(
    private val adapter: MaterialListAdapter,
    private val headerViewHolder: HeaderHolder
) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // Switches between the two view types
        when (LibrarySwitchMappings.viewTypeMapping[EnumOrdinals.ordinal(MyLibraryFragment.getViewType(adapter.fragment))]) {
            1 -> {
                MyLibraryFragment.setSpanCount(adapter.fragment, 2)
                // The span count is set before the layout manager is replaced and all rows are
                // rebound.
                MyLibraryFragment.reloadRecyclerView(adapter.fragment)?.layoutManager = MyLibraryFragment.getLinearLayoutManager(adapter.fragment)
                MyLibraryFragment.getListAdapter(adapter.fragment)?.notifyDataSetChanged()
            }
            2 -> {
                MyLibraryFragment.setSpanCount(adapter.fragment, 1)
                adapter.updateLayoutManager()
            }
            else -> {
            }
        }

        MyLibraryFragment.reloadRecyclerView(adapter.fragment)?.scrollToPosition(0)

        // The view type is read again after the switch, so what is saved and shown is the new one.
        ViewTypeHelper.instance.setViewType(
            adapter.fragment.GA_NAME,
            MyLibraryFragment.getDataLoader(adapter.fragment),
            MyLibraryFragment.getViewType(adapter.fragment)
        )
        headerViewHolder.switchView.setImageResource(MaterialSelection.getViewTypeIcon(MyLibraryFragment.getViewType(adapter.fragment)))
    }

}
