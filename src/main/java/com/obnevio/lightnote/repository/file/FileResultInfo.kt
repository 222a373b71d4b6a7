/*
 * Resource and thumbnail hashes and sizes, plus resource GUID, typed as the upload call's result.
 */
package com.obnevio.lightnote.repository.file

import androidx.annotation.Keep

@Keep
data class FileResultInfo(
        var resourceGuid: String,
        var resourceHash: String,
        var resourceSize: Long,
        var thumbnailHash: String,
        var thumbnailSize: Long
)
