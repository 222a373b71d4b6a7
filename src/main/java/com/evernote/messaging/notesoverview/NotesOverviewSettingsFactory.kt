/*
 * Dagger factory: create() returns this one object, and every get() builds new settings.
 */
package com.evernote.messaging.notesoverview

import dagger.internal.Factory

object NotesOverviewSettingsFactory : Factory<NotesOverviewSettings> {
    @JvmStatic
    fun create(): NotesOverviewSettingsFactory = this

    override fun get(): NotesOverviewSettings = NotesOverviewSettings()
}
