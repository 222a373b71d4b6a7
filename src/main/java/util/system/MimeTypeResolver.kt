/*
 * Resolves MIME types from the file extension through Android's MimeTypeMap. A file with an
 * unknown or missing extension, such as README, gets application/octet-stream.
 */
package util.system

import android.webkit.MimeTypeMap
import java.io.File

object MimeTypeResolver : MimeTypeProvider {
    override fun mimeTypeOf(file: File): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
    }
}
