/*
 * Resolves a shared resource to its note and stored hash, and hashes local files so they can be
 * compared with it. getResource looks in the user's own resources first, then in linked ones, and
 * stops at the first kind where a note is found. An unknown user id, or a resource found in
 * neither, gives null.
 */
package filesharing

import app.sharing.SharingResourceResolver
import com.evernote.client.AccountManager
import com.evernote.provider.ProviderQuery
import com.evernote.ui.helper.ResourceHelper
import converter.CursorConverter
import java.io.File
import java.security.MessageDigest

/**
 * Finds the note of a shared resource in the signed-in account's notes, then its linked notes.
 */
class FileSharingAppAdapter(private val accountManager: AccountManager) : SharingResourceResolver {
    override fun getResource(userId: Int, resourceGuid: String): SharingResourceResolver.SharingResource? {
        val account = accountManager.getAccountById(userId) ?: return null
        for (linked in listOf(false, true)) {
            val noteGuid = ResourceHelper.getNoteGuid(account, resourceGuid, linked) ?: continue
            // The hash is read from the table of the kind that gave the note.
            val hash = ProviderQuery.from(if (linked) "linked_resources" else "resources")
                .select("hash")
                .whereEquals("guid", resourceGuid)
                .execute(account, CursorConverter.STRING)
                .first()
            return SharingResourceResolver.SharingResource(noteGuid, linked, hash)
        }
        return null
    }

    /**
     * The MD5 of the whole file, read into memory, comes back as 32 lower-case hex digits;
     * negative bytes still give two digits, so -1 becomes ff.
     */
    override fun getFileHash(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
}
