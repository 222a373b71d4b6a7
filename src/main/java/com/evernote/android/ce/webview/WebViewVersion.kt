package com.evernote.android.ce.webview

/**
 * The system web view's version, from its package's version name such as "120.0.6099.43"; null
 * when it can't be read.
 */
data class WebViewVersion(val versionName: String?) {

    val major: Int? get() = versionName?.substringBefore('.')?.toIntOrNull()

    /** The common editor needs a web view of major version 61 or later; an unknown one is tried. */
    fun isCeSupported(): Boolean = major?.let { it >= MIN_CE_MAJOR } ?: true

    companion object {
        const val MIN_CE_MAJOR = 61
    }
}
