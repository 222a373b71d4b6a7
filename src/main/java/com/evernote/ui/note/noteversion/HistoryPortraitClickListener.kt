/*
 * Click handler that, when debug logging is loggable, writes a fixed marker line to Logcat and
 * then passes its adapter reference to requireNonNull.
 */
package com.evernote.ui.note.noteversion

import android.view.View
import app.device.LogcatLogger
import java.util.Objects
import android.util.Log

internal class HistoryPortraitClickListener(private val adapter: ItemHistoryPortraitAdapter, position: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (LogcatLogger.instance.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.instance.log(Log.DEBUG, null, null, "####### !!!setOnClickListener")
        }
        Objects.requireNonNull(adapter)
    }
}
