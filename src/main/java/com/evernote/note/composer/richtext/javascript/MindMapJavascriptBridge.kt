package com.evernote.note.composer.richtext.javascript

import android.app.Activity
import android.os.Handler
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.Account

/**
 * The bridge of a mind map's page: the note bridge without a client for content loading.
 */
class MindMapJavascriptBridge(
    host: Host,
    parser: CeJavascriptEventParser?,
    handler: Handler,
    webView: CeWebView?,
    clipboard: ClipboardHandler,
    activity: Activity?,
    account: Account
) : CeJavascriptBridge(host, parser, handler, webView, clipboard, activity, account, null)
