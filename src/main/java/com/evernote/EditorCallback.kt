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
        File(Evernote.getEvernoteApplicationContext().filesDir, "editor").list()
            ?.maxWithOrNull(Comparator { a, b -> compareVersions(a, b) })

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.')
        val y = b.split('.')
        for (i in 0 until minOf(x.size, y.size)) {
            val m = x[i].toLongOrNull()
            val n = y[i].toLongOrNull()
            val c = if (m != null && n != null) m.compareTo(n) else x[i].compareTo(y[i])
            if (c != 0) return c
        }
        return x.size.compareTo(y.size)
    }

    override fun defaultVersion(): String? = latestVersion()
}
