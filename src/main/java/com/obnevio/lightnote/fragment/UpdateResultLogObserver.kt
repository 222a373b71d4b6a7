/*
 * Logs each review update result at info level, including null.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer
import app.util.AppUtils

object UpdateResultLogObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        AppUtils.logInfo("回顾 updateResult: $t")
    }
}
