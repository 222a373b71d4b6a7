/*
 * Reacts to a library tab switch by storing the matching LibraryTab on the fragment. It then
 * refreshes everything that depends on the tab: view type and layout manager, sort order, data
 * from the database, and screen analytics. View type and sort order are both looked up per gaName
 * and tab, so each tab keeps its own settings. Any exception along the way is caught and logged at
 * INFO level, so it never reaches TabLayout.
 */
package com.obnevio.library

import com.evernote.client.tracker.AnalyticsTracker
import com.google.android.material.tabs.TabLayout
import library.material.LibrarySortOrder
import library.material.LibraryViewType
import library.material.LibraryViewTypePrefs
import tab.LibraryTab
import logging.Logger
import android.util.Log

class TabSelectedListener(
    private val fragment: MyLibraryFragment
) : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    /**
     * Reselecting the current tab does nothing, so no reload happens.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        try {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "tab.position = ${tab.position}")
            }

            //根据不同type重新获取数据
            when (tab.position) {
                // Positions are matched against LibraryTab ordinals, so the tab order in the
                // layout must follow the enum order. A position with no match leaves fragment.tab
                // unchanged.
                LibraryTab.TAB_ALL.ordinal -> {
                    fragment.tab = LibraryTab.TAB_ALL
                }

                LibraryTab.TAB_PICTURE.ordinal -> {
                    fragment.tab = LibraryTab.TAB_PICTURE
                }

                LibraryTab.TAB_FILES.ordinal -> {
                    fragment.tab = LibraryTab.TAB_FILES
                }

                LibraryTab.TAB_AUDIO.ordinal -> {
                    fragment.tab = LibraryTab.TAB_AUDIO
                }

                LibraryTab.TAB_VIDEO.ordinal -> {
                    fragment.tab = LibraryTab.TAB_VIDEO
                }

                LibraryTab.TAB_OTHER.ordinal -> {
                    fragment.tab = LibraryTab.TAB_OTHER
                }
            }

            fragment.trackTabClick(tab.position)

            // The view type comes from the view-type prefs of gaName and the tab: the picture tab
            // defaults to the grid, the others to the list.
            val libraryTab = fragment.tab!!
            fragment.layoutType = LibraryViewTypePrefs().getViewType(fragment.gaName, libraryTab,
                    if (libraryTab == LibraryTab.TAB_PICTURE) LibraryViewType.GRID else LibraryViewType.LIST)

            // The grid updates the adapter's layout manager before the grid manager is attached.
            when (fragment.layoutType) {
                LibraryViewType.GRID -> {
                    fragment.materialAdapter?.updateLayoutManager()
                    fragment.recyclerView?.layoutManager = fragment.gridLayoutManager
                }

                LibraryViewType.LIST -> {
                    fragment.recyclerView?.layoutManager = fragment.linearLayoutManager
                }
            }

            // The sort order falls back to DATE_CREATED when getSortOrder has none for this gaName
            // and tab.
            val sortOrder = LibrarySortOrder.getSortOrder(fragment.gaName, libraryTab, LibrarySortOrder.DATE_CREATED)
            fragment.sortOrder = sortOrder

            // Data is reloaded only after tab, layoutType and sortOrder have all been updated.
            fragment.loadDataFromDatabase()

            AnalyticsTracker.trackScreen(fragment.getDisplayModeLabel())

            // Only the video and other tabs log an extra show event.
            if (tab.position == LibraryTab.TAB_VIDEO.ordinal) {
                AnalyticsTracker.trackEvent("Library", "show_video", "", null)
            } else if (tab.position == LibraryTab.TAB_OTHER.ordinal) {
                AnalyticsTracker.trackEvent("Library", "show_other", "", null)
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "on_tab_selected failed ex = $e")
            }
        }
    }
}
