package com.obnevio.library.bean

import android.net.Uri
import java.io.Serializable

/**
 * A file of the material library: a row of library_data, and the metadata exchanged with the
 * material service. The name is kept without its extension.
 */
class Material : Serializable {
    var materialId: String? = null
    var name: String? = null
    var resourceHash: String? = null
    var resourceSize: Long = 0
    var localFilePath: String? = null
    var hasLocalFile = false
    var audioLength: Long = 0
    var videoLength: Long = 0
    var mime: String? = null
    var extension: String? = null
    var createTime: Long = 0
    var updateTime: Long = 0
    var clientUpdateTime: Long = 0
    var dirty = false
    var hasDirtyFile = false
    var syncTime: Long = 0
    var syncState = 0
    var active = true
    var accountId: String? = null
    var content: String? = null
    var source = 0
    var mark: ArrayList<Long>? = null
    var translateState = 0
    var transferType = 0
    var localType = 0
    var localCoverImagePath: String? = null

    /** The server's status of this metadata: an [Operation] id. */
    var status = 0

    @Transient
    var operation: Operation? = null

    @Transient
    var fileUri: Uri? = null

    @Transient
    var isSelected = false

    /** The name with its extension, as the file is shown. */
    val fullName: String
        get() = if (extension.isNullOrEmpty()) name ?: "" else "${name ?: ""}.$extension"

    override fun toString(): String =
        "Material(materialId=$materialId, name=$name, extension=$extension, syncState=$syncState, active=$active, dirty=$dirty)"
}
