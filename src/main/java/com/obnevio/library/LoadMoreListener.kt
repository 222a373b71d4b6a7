/*
 * Passes the result of a delete request back to the library fragment: success and failure both
 * reset its recording UI, a failure is also logged at info level, and only an unknown-host failure
 * shows a network-error toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import logging.Logger
import constants.HttpResultCode
import android.util.Log

class LoadMoreListener(private val fragment: MyLibraryFragment) : DeleteResultCallback {

    override fun onSuccess(responseType: HttpResultCode) {
        fragment.resetRecordingUi()
    }

    override fun onFailure(responseType: HttpResultCode, e: Throwable?) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "uploadMaterial responseType = " + responseType + ", error = "
                    + e?.message)
        }
        fragment.resetRecordingUi()
        if (responseType == HttpResultCode.UNKNOWN_HOST) {
            ToastUtils.showToast(R.string.library_network_error_tips)
        }
    }

}
