package com.obnevio.library

import com.evernote.client.tracker.Tracker2
import com.google.android.material.tabs.TabLayout
import library.material.LibrarySortOrder
import librarypref.ViewTypePrefs
import tab.LibraryTab
import logging.Logger

/**
 * Only tab selection does anything. Reselect and unselect are empty.
 */
class TabSelectedListener(
    private val fragment: MyLibraryFragment
) : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    /**
     * Any Throwable is caught and only logged, so assignments made before the failure stay
     * applied.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        try {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "tab.position = ${tab.position}")
            }

            //根据不同type重新获取数据
            when (tab.position) {
                // Tab positions are matched to LibraryTab by ordinal, so the tab order must follow
                // the enum order. A position with no match leaves tabFilter unchanged.
                LibraryTab.TAB_ALL.ordinal -> {
                    fragment.tabFilter = LibraryTab.TAB_ALL
                }

                LibraryTab.TAB_PICTURE.ordinal -> {
                    fragment.tabFilter = LibraryTab.TAB_PICTURE
                }

                LibraryTab.TAB_FILES.ordinal -> {
                    fragment.tabFilter = LibraryTab.TAB_FILES
                }

                LibraryTab.TAB_AUDIO.ordinal -> {
                    fragment.tabFilter = LibraryTab.TAB_AUDIO
                }

                LibraryTab.TAB_VIDEO.ordinal -> {
                    fragment.tabFilter = LibraryTab.TAB_VIDEO
                }

                LibraryTab.TAB_OTHER.ordinal -> {
                    fragment.tabFilter = LibraryTab.TAB_OTHER
                }
            }

            fragment.trackTabClick(tab.position)

            // The span count comes from view-type prefs keyed by gaName and dataLoader. Only the
            // TAB_PICTURE loader passes 1 as the last argument.
            val spanCount =
                if (fragment.dataLoader == LibraryTab.TAB_PICTURE) {
                    ViewTypePrefs.helper.getViewType(fragment.gaName, fragment.dataLoader, 1)
                } else {
                    ViewTypePrefs.helper.getViewType(fragment.gaName, fragment.dataLoader, 2)
                }

            fragment.spanCount = spanCount

            // For LAYOUT the adapter updates its layout manager before the grid manager is
            // attached. Sort types other than LAYOUT and LIST keep the current manager.
            when (fragment.sortType) {
                sort_type.LAYOUT -> {
                    fragment.materialAdapter?.updateLayoutManager()
                    fragment.recyclerView?.layoutManager = fragment.gridLayoutManager
                }

                sort_type.LIST -> {
                    fragment.recyclerView?.layoutManager = fragment.linearLayoutManager
                }

                else -> {
                    // Do nothing
                }
            }

            // The sort order is read for this gaName and loader, defaulting to DATE_CREATED.
            // Together with the tab state above, it is set before initializeData runs.
            val sortOrder = LibrarySortOrder.getSortOrder(fragment.gaName, fragment.dataLoader, LibrarySortOrder.DATE_CREATED)
            fragment.sortOrder = sortOrder

            fragment.initializeData()

            Tracker2.trackScreen(fragment.trackingName)

            // Only the video and other tabs send an extra show event.
            if (tab.position == LibraryTab.TAB_VIDEO.ordinal) {
                Tracker2.trackEvent("Library", "show_video", "", null)
            } else if (tab.position == LibraryTab.TAB_OTHER.ordinal) {
                Tracker2.trackEvent("Library", "show_other", "", null)
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "on_tab_selected failed ex = $e")
            }
        }
    }
}
