package com.evernote.android.ce.webview

import android.content.Context
import io.reactivex.Scheduler

/**
 * The plain web view set-up that the editor's JavaScript web view builds on.
 */
class BasicWebView(override val context: Context, override val scheduler: Scheduler) : WebViewConfig
