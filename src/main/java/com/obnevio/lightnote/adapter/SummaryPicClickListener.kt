/*
 * Shared click listener whose only action is logging setSummaryPic at info level.
 */
package com.obnevio.lightnote.adapter

import android.view.View
import app.util.AppUtils

internal object SummaryPicClickListener: View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.logInfo("setSummaryPic")
    }
}
