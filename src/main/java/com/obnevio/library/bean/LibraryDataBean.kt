package com.obnevio.library.bean

/**
 * A page of the material service's metadata list: materials changed after the time asked for,
 * the account's quota and whether more pages follow.
 */
class LibraryDataBean {
    var uploadLimit: String? = null
    var usedQuota: String? = null
    var hasMore = false
    var metadatas: ArrayList<Material>? = null
}
