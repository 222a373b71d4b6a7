/*
 * Turns a note-resource uri or file uri into a shareable content uri and attaches it to an
 * outgoing Intent. attachToIntent matches the input uri against fixed patterns and maps it to a
 * file under the user's files folder, rejecting paths that escape that folder. It falls back to a
 * draft copy when the file is missing. It then registers the chosen file and its AccessMode in
 * SharingContentProvider's registry through createContentUri and sets the Intent's data, type,
 * grant flags and EXTRA_STREAM. The resource resolver is consulted only for uris that carry just a
 * resource guid.
 */
package app.sharing

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import com.evernote.android.permission.sharing.SharingContentProvider
import java.io.File
import util.system.MimeTypeProvider
import util.system.UuidProvider

class SharingIntentHelper(
    private val context: Context,
    private val idGenerator: UuidProvider,
    private val mimeTypeFinder: MimeTypeProvider,
    private val appAdapter: SharingResourceResolver
) {
    /**
     * Each mode pairs the open-mode strings it covers with the grant flags added to the share
     * intent; WRITE includes the read grant as well.
     */
    enum class AccessMode(internal val modes: List<String>, internal val intentFlags: Int) {
        READ(listOf("r"), Intent.FLAG_GRANT_READ_URI_PERMISSION),
        WRITE(listOf("r", "w", "wt", "wa", "rw", "rwt"), Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
    }

    /**
     * Code 1 covers note resources without a user segment and code 2 the same with one, for plain
     * or linked notes. Code 3 is a resource addressed only by guid under a user. Unmatched uris
     * yield -1 and reach the else branch.
     */
    private val uriMatcher = UriMatcher(-1).apply {
        addURI("com.obnevio.kollector.yinxiangprovider", "notes/*/resources/*", 1)
        addURI("com.obnevio.kollector.yinxiangprovider", "user/*/notes/*/resources/*", 2)
        addURI("com.obnevio.kollector.yinxiangprovider", "linkednotes/*/resources/*", 1)
        addURI("com.obnevio.kollector.yinxiangprovider", "user/*/linkednotes/*/resources/*", 2)
        addURI("com.obnevio.kollector.yinxiangprovider", "user/*/resources/*", 3)
    }

    /**
     * Any segment other than notes or linkednotes throws NotImplementedError, which is an Error,
     * not an Exception.
     */
    private fun resolveFolder(segment: String): String {
        val folder = when (segment) {
            "notes" -> "notes"
            "linkednotes" -> "linked/notes"
            else -> throw NotImplementedError("Missing path segment $segment")
        }
        return folder
    }

    private fun resolveUserFile(userId: Int, relativePath: String): File {
        val base = File(context.filesDir, "user-$userId")
        val file = File(base, relativePath)
        // Canonical paths resolve .. and symlinks, so a relative path climbing out of
        // user-<userId> fails require with IllegalArgumentException. The trailing separator also
        // stops user-12 from passing as inside user-1.
        require(file.canonicalPath.startsWith(base.canonicalPath + File.separator)) {
            "The path $relativePath is outside of the user folder"
        }
        return file
    }

    /**
     * A non-numeric segment makes toInt throw NumberFormatException; a numeric mismatch fails
     * require with IllegalArgumentException.
     */
    private fun checkUserId(userId: Int, userIdString: String) {
        require(userId == userIdString.toInt()) {
            "The given user ID $userId doesn't match the user ID $userIdString in the given uri"
        }
    }

    fun createContentUri(file: File, mode: AccessMode): Uri {
        // A fresh uuid directory keeps uris for same-named files distinct, and encode leaves the
        // slash unescaped so the uuid and name stay separate segments.
        val path = Uri.encode("${idGenerator.newUuid()}/${file.name}", "/")
        val uri = Uri.Builder()
            .scheme("content")
            .authority(SharingContentProvider.authority)
            .encodedPath(path)
            .build()
        // Registers the file with the provider so it is served under the returned uri
        SharingContentProvider.fileRegistry[uri] = Pair(file, mode)
        return uri
    }

    /**
     * Throws for unknown uris, user mismatches, escaping paths or missing files; the intent is
     * changed only after a file is found.
     */
    fun attachToIntent(intent: Intent, userId: Int, uri: Uri, mode: AccessMode, mimeType: String?) {
        val fileFromUri = when (uriMatcher.match(uri)) {
            // Segments are [type, noteGuid, resources, resourceGuid]. Files sit under a folder
            // named by the note guid's first three characters, e.g. notes/abc/abcdef/r1.dat for
            // note abcdef, and a guid shorter than three characters makes substring throw.
            1 -> {
                val folder = resolveFolder(uri.pathSegments.component1())
                val noteGuid = uri.pathSegments[1]
                val resourceGuid = uri.pathSegments[3]
                resolveUserFile(userId, "$folder/${noteGuid.substring(
                    0,
                    3
                )}/$noteGuid/$resourceGuid.dat")
            }
            // Same layout as code 1 behind a leading user/<id> pair, so indexes shift by two and
            // the uri's id must equal userId.
            2 -> {
                checkUserId(userId, uri.pathSegments.component2())
                val folder = resolveFolder(uri.pathSegments.component3())
                val noteGuid = uri.pathSegments[3]
                val resourceGuid = uri.pathSegments[5]
                resolveUserFile(userId, "$folder/${noteGuid.substring(
                    0,
                    3
                )}/$noteGuid/$resourceGuid.dat")
            }
            3 -> {
                checkUserId(userId, uri.pathSegments.component2())
                val resourceGuid = uri.pathSegments.component4()

                // An unknown resource throws. The note guid, linked flag and hash come from the
                // resolver, and the file is named by the hash rather than the resource guid.
                val resource = appAdapter.getResource(userId, resourceGuid) ?: throw IllegalArgumentException()
                // The cast throws when the resolver returns a null noteGuid.
                val noteGuid = resource.noteGuid as String
                val folder = if (resource.linked) "linked/notes" else "notes"
                resolveUserFile(userId, "$folder/${noteGuid.substring(
                    0,
                    3
                )}/$noteGuid/${resource.hash}.dat")
            }
            else -> when (uri.scheme) {
                // File-scheme uris are used at their path directly, and any other unmatched scheme
                // throws.
                ContentResolver.SCHEME_FILE -> File(uri.path!!)
                else -> throw IllegalArgumentException("Unknown uri type for $uri")
            }
        }

        // The draft is looked up in a draft folder beside the file under the same name.
        fun File.getDraftFile(): File = File(parent, "draft/${fileFromUri.name}")

        // The stored file is preferred over its draft, and only one content uri is registered per
        // call.
        val sharedUri = when {
            fileFromUri.exists() -> createContentUri(fileFromUri, mode)
            fileFromUri.getDraftFile().exists() -> createContentUri(
                fileFromUri.getDraftFile(),
                mode
            )
            else -> throw IllegalArgumentException("The file doesn't exist, $fileFromUri")
        }

        // The same content uri goes into the data and EXTRA_STREAM, and the mode's flags grant the
        // receiving app access to it.
        intent.setDataAndType(sharedUri, mimeType)
        intent.addFlags(mode.intentFlags)
        intent.putExtra(Intent.EXTRA_STREAM, sharedUri)
    }
}
