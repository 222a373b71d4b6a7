package com.evernote

import loader.EditorResolver
import java.io.File

/**
 * Tells the editor manager which editor pages were downloaded: the newest version folder under
 * the app's files/editor serves every kind of page; none means the bundled pages are used.
 */
class EditorCallback : EditorResolver {
    override fun shouldLoadEditor(): Boolean = true

    override fun unoVersion(): String? = latestVersion()

    override fun classicVersion(): String? = latestVersion()

    override fun latestVersion(): String? =
        File(Evernote.getEvernoteApplicationContext().filesDir, "editor").list()?.maxOrNull()

    override fun defaultVersion(): String? = latestVersion()
}
