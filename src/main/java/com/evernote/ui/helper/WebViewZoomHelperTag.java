/*
 * Declares an empty abstract Runnable type with no members of its own.
 */
package com.evernote.ui.helper;

abstract class WebViewZoomHelperTag implements Runnable {
}
