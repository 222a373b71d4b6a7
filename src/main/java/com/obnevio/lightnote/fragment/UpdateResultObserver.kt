/*
 * Logs each review update result it observes, null included, without acting on it.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer
import app.util.AppUtils

internal object UpdateResultObserver : Observer<Boolean> {
    override fun onChanged(it: Boolean?) {
        AppUtils.logInfo("回顾 updateResult: $it")
    }
}
