package com.obnevio.reminder

import com.evernote.ui.helper.ReminderDisplayOptions
import zj.f_2

/**
 * Applies display options chosen in the sort popup to the given fragment.
 */
internal class DisplayOptionsConsumer(private val fragment: ReminderListFragment) : f_2<ReminderDisplayOptions> {


    override fun accept(displayOptions: ReminderDisplayOptions) {
        ReminderListFragment.applyDisplayOptions(this.fragment, displayOptions)
    }
}
