package com.obnevio.lightnote.activity

import com.obnevio.lightnote.widget.navigationbar.NavigationTabBar

class NavigationTabSelectListener(private val activity: MemoNewNoteActivity) :
    NavigationTabBar.OnTabSelectedListener {
    override fun onTabSelected(model: NavigationTabBar.NavigationTab?, index: Int) {
        // A null tab is ignored. The fragment is chosen by the tab's own position, not by the
        // index argument.
        model?.let {
            MemoNewNoteActivity.switchFragmentOf(activity, it.position)
        }
    }

    /** The write tab set again (the scan's cancel, after the editor's scan button) leaves the scan too. */
    override fun onTabReselected(tab: NavigationTabBar.NavigationTab?, i: Int) = onTabSelected(tab, i)

    /**
     * Deselecting a tab needs no action.
     */
    override fun onTabUnselected(model: NavigationTabBar.NavigationTab?, index: Int) {}
}
