/*
 * Suspend click action for the header banner: it records the from_banner import event, then calls
 * openMiniProgram on the holder's fragment, ignoring scope and view.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope

/**
 * 头部的 banner
 */
internal class HeaderImportBannerClickAction(private val holder: MyLibraryFragment.HeaderHolder) : suspend (CoroutineScope, View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        // 点击埋点
        AnalyticsTracker.trackEvent("Library", "import_wechat_file", "from_banner", null)
        holder.fragment.openMiniProgram()
    }
}
