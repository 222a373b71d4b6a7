package com.obnevio.ssologin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE
import com.obnevio.ssologin.YxSsoConstant.RESULT_CODE_FAIL
import com.obnevio.ssologin.YxSsoConstant.RESULT_DATA
import com.obnevio.ssologin.YxSsoConstant.RESULT_PACKAGE

/** Hears the companion app's answer to a single sign-on request meant for this app, and hands it to the callback. */
class YxSsoLoginReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val target = intent.getStringExtra(RESULT_PACKAGE)
        if (!target.isNullOrEmpty() && target != context.packageName) {
            return
        }
        YxSsoLoginUtil.callBack?.callback(intent.getStringExtra(RESULT_DATA) ?: "", intent.getIntExtra(RESULT_CODE, RESULT_CODE_FAIL))
    }
}
