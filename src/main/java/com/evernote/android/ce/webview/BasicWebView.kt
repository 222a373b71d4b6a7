package com.evernote.android.ce.webview

import android.content.Context
import io.reactivex.Scheduler

/**
 * The plain web view set-up that the editor's JavaScript web view builds on.
 */
class BasicWebView(val context: Context, val scheduler: Scheduler)
