package com.obnevio.library.bean

/** A page of library search results, best match first. */
class LibrarySearchBean {
    var hasMore = false
    var results: ArrayList<MaterialInfoBean>? = null
}
