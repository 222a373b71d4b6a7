/*
 * Logs each error the detail screen observes at info level, together with the activity; only a
 * MessageException also shows a server-busy toast.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import app.error.MessageException
import logging.Logger
import android.util.Log

internal class ThirdPartyErrorObserver(private val activity: ThirdPartyMaterialDetailActivity) :
    Observer<Throwable?> {

    override fun onChanged(it: Throwable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "$activity $it")
        }
        if (it is MessageException) {
            ToastUtils.showToast(R.string.library_third_party_server_busy)
        }
    }

}
