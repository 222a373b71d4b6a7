/*
 * Mutable request parameters for one resource; nullable fields default to null, the others to
 * false, zero or empty.
 */
package com.obnevio.lightnote.repository.file

import androidx.annotation.Keep

@Keep
class FileResRequestParam {
    var addResource = false
    var resourceSize: Long = 0L
    var extension = ""
    var mime = ""
    var resourceHash = ""
    var order: Int? = null
    var guid: String? = null
    var memoGuid: String? = null
    var duration: Long? = null
}
