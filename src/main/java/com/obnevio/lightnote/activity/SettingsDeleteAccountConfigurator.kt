/*
 * A function object that fills a tracking builder for a delete-account click on the settings page.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object SettingsDeleteAccountConfigurator : (LightNoteTrackParam.Builder) -> Unit {
    /**
     * No label is set, unlike the search tracking event.
     */
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("settings")
        builder.setAction("delete_account")
        builder.setType("click")
        builder.setPage("settings")
    }
}
