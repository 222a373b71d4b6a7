/*
 * Looks up resource metadata by user and resource guid, which SharingIntentHelper uses to locate a
 * stored file, and computes a hash for a given file.
 */
package app.sharing

import java.io.File

interface SharingResourceResolver {
    data class SharingResource(val noteGuid: String?, val linked: Boolean, val hash: String?)

    fun getResource(userId: Int, resourceGuid: String): SharingResource?

    fun getFileHash(file: File): String
}
