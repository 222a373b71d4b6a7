/*
 * Maps a file to a MIME type string.
 */
package util.system

import java.io.File

interface MimeTypeProvider {
    fun mimeTypeOf(file: File): String
}
