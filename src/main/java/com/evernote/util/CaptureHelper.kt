package com.evernote.util

import android.util.Log

/** Camera capture hooks of development builds. */
object CaptureHelper {
    /** Traces a returned camera capture in the log. */
    @JvmStatic
    fun onCaptureResult() {
        Log.d("CaptureHelper", "camera capture returned")
    }
}
