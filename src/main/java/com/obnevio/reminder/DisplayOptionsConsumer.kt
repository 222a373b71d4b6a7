/*
 * Forwards each display-options value emitted by the sort popup to
 * ReminderListFragment.applyDisplayOptions for the fragment it was built with.
 */
package com.obnevio.reminder

import com.evernote.ui.helper.ReminderDisplayOptions
import io.reactivex.functions.Consumer

internal class DisplayOptionsConsumer(private val fragment: ReminderListFragment) : Consumer<ReminderDisplayOptions> {


    override fun accept(displayOptions: ReminderDisplayOptions) {
        ReminderListFragment.applyDisplayOptions(this.fragment, displayOptions)
    }
}
