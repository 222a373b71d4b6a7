/*
 * A single shared touch listener that closes any open node menu when a touch goes down. It returns
 * false, so the touch is not consumed and the view still handles it as usual.
 */
package com.obnevio.mindmap

import com.evernote.util.Global
import android.view.MotionEvent
import android.view.View
import com.evernote.Evernote
import logging.Logger
import com.obnevio.mindmap.nodemenu.NodeClickMenuManager
import android.util.Log

internal object NodeMenuTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            //关闭多选单
            NodeClickMenuManager.dismissShowingNodeMenu()
            // The debug log is written only in non-public builds with INFO logging enabled.
            if (!Global.features().isPublicBuild()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "mind map log :node click menu is showing , dismiss it")
                }
            }
        }
        return false;
    }
}
