package com.evernote.client

import com.evernote.Evernote

/** Tasks run once the start has settled: compacting thumbnails and clearing old temporary files. */
object ClientHelper {
    @JvmStatic
    fun runStartupTasks() {
        Evernote.runInactiveTasks()
    }
}
