/*
 * Reacts to connectivity changes for the portrait fragment. A long offline toast appears only when
 * the network is lost while the fragment is resumed, while the adapter's onlineHighlight flag
 * follows every change before the whole list is redrawn.
 */
package com.evernote.ui.note

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import app.device.LogcatLogger
import android.util.Log

class NetworkStateListener internal constructor(private val fragment: NoteRtePortraitFragment) : NoteRtePortraitFragment.ConnectivityListener {
    override fun onConnectivityChanged(isAvailable: Boolean) {
        val isResume = fragment.lifecycle.currentState == Lifecycle.State.RESUMED
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) LogcatLogger.log(Log.DEBUG, null, null, "###### registerNetWorkReceiver isAvailable: $isAvailable ,,isResume: $isResume")
        if (!isAvailable && isResume) {
            ToastUtils.makeToast(R.string.network_offline_error, Toast.LENGTH_LONG).show()
        }
        fragment.adapter.onlineHighlight = isAvailable
        fragment.adapter.notifyDataSetChanged()
    }
}
