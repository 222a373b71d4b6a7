package com.evernote.android.ce.webview

import android.content.Context
import io.reactivex.Scheduler

/**
 * What the editor's web views are set up with: the context and the scheduler that web view work
 * runs on.
 */
interface WebViewConfig {
    val context: Context
    val scheduler: Scheduler
}
