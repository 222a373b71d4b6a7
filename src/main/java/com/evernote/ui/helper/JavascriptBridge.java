package com.evernote.ui.helper;

/**
 * An object that a web view hands to its page's scripts; its methods marked
 * {@code @JavascriptInterface} are what the page may call.
 */
public abstract class JavascriptBridge {
}
