package com.evernote.ui.gallery

import app.log.AppLogger

/** The log of the gallery's place lookups. */
object LocationUtils {
    @JvmField
    val LOGGER: AppLogger = AppLogger.forClass(LocationUtils::class.java)
}
