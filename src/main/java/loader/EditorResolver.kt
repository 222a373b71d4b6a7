package loader

/**
 * Which editor pages the device has: whether an editor page should be loaded at all, and the
 * versions of the downloaded pages of each kind (null where none was downloaded).
 */
interface EditorResolver {
    fun shouldLoadEditor(): Boolean
    fun unoVersion(): String?
    fun classicVersion(): String?
    fun latestVersion(): String?
    fun defaultVersion(): String?
}
