package com.evernote.ui.note.noteversion

import android.view.View
import app.device.Logger2
import java.util.Objects

internal class HistoryPortraitClickListener(private val adapter: ItemHistoryPortraitAdapter, position: Int) :
    View.OnClickListener {

    /**
     * A click is only logged and the adapter reference checked for null.
     */
    override fun onClick(v: View) {
        if (Logger2.instance.isLoggable(3, null)) {
            Logger2.instance.log(3, null, null, "####### !!!setOnClickListener")
        }
        Objects.requireNonNull(adapter)
    }
}
