/*
 * EverTeamExporter uses this to display dialog 828 while the connection check runs.
 */
package com.obnevio.c2t

import com.evernote.ui.EvernoteFragmentActivity

/**
 * Show dialog 828
 */
object ShowDialog828Action : (EvernoteFragmentActivity) -> Unit {
    override fun invoke(activity: EvernoteFragmentActivity) {
        activity.betterShowDialog(828)
    }
}
