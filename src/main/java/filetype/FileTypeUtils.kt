package filetype

/**
 * The kinds of file the material library tells apart, by extension, case ignored. The extension
 * lists are the library's own (pictures, documents, audio, video).
 */
object FileTypeUtils {

    private val images by lazy { app.text.SqlTextHelper.imageExtensionValues().map { app.text.SqlTextHelper.imageExtension(it) } }
    private val documents by lazy { (1..9).map { app.text.AppStringHelper.documentExtension(it) } }
    private val audios by lazy { app.text.TextJoinHelper.audioExtensionValues().map { app.text.TextJoinHelper.audioExtension(it) } }
    private val videos by lazy { app.text.InfoLogHelper.videoExtensionValues().map { app.text.InfoLogHelper.videoExtension(it) } }

    private fun List<String>.has(extension: String) = any { it.equals(extension, ignoreCase = true) }

    fun isImage(extension: String) = images.has(extension)

    fun isDocument(extension: String) = documents.has(extension)

    fun isAudio(extension: String) = audios.has(extension)

    fun isVideo(extension: String) = videos.has(extension)

    /** Anything that is neither a picture, a document, audio nor video. */
    fun isOther(extension: String) = !isImage(extension) && !isDocument(extension) && !isAudio(extension) && !isVideo(extension)
}

/** Programs and installers, which are never exported to the team app. */
fun String.isRestrictedExtension(): Boolean =
    removePrefix(".").lowercase() in setOf("apk", "exe", "bat", "sh", "msi", "dll")

/** Archives, which the team app cannot show. */
fun String.isUnsupportedExtension(): Boolean =
    removePrefix(".").lowercase() in setOf("zip", "rar", "7z", "tar", "gz")
