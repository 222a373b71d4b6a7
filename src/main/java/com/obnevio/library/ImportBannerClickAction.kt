/*
 * Suspend click action for the empty-view banner: it records the from_banner import event, then
 * calls openMiniProgram on the holder's fragment, ignoring scope and view.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope

internal class ImportBannerClickAction(private val holder: MyLibraryFragment.EmptyViewHolder) : suspend (CoroutineScope, View?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, view: View?) {
        // 点击埋点
        AnalyticsTracker.trackEvent("Library", "import_wechat_file", "from_banner", null)
        holder.fragment.openMiniProgram()
    }
}
