package com.obnevio.clipper

/** Told when a page's remote stylesheets have been fetched and put into the page. */
interface ContentType {
    fun onLoadResult(hasError: Boolean)
}
