/*
 * Handles a tap on an avatar in the portrait row by closing the soft keyboard, opening a popup
 * under the fragment's portrait container with every user the adapter holds, and logging an
 * analytics event that carries the account's user id.
 */
package com.evernote.ui.note

import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.ActivityHelper
import com.evernote.widget.PortraitPopupWindowUtil

class AvatarClickListener internal constructor(private val fragment: NoteRtePortraitFragment) : RtePortraitAdapter.ItemClickListener {

    override fun onItemClick(position: Int) {
        ActivityHelper.hideSoftKeyboard(fragment.requireActivity())
        val context = fragment.requireContext()
        val portraitContainer = fragment.portraitContainer
        val rtePortraitList = fragment.adapter.userInfos
        PortraitPopupWindowUtil.showPopupWindow(context, portraitContainer, rtePortraitList)
        AnalyticsTracker.trackEvent("RTE", "show_avatar_window", "", "note_id=" + (null as String?)
                + ",user_id=" + fragment.account.userId)
    }

}
