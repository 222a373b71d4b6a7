package space.link

import android.net.Uri
import com.evernote.client.Account
import com.evernote.client.EvernoteService
import com.evernote.publicinterface.EvernoteContract
import com.evernote.util.TextHighlightUtil
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import app.device.LogcatLogger
import android.util.Log

internal class SpaceLinkConverter(val account: Account) {

    private val webLinkPattern = ".+//[^/]+/shard/s.*/space/\\d+/.*"
    private val nativePrefix = "evernote:///space"

    /**
     * Takes the link id out of a native space link and builds the web link for it.
     *
     * @param: linkUri - The native space link
     * @return: String - Link to a workspace in the form of
     * * `{serviceUrl}/shard/{shardId}/space/{userId}/{linkId}`
     */
    fun nativeToWebLink(linkUri: String): Single<String> = Single.fromCallable {
        val uri = Uri.parse(linkUri)
        // Case-sensitive prefix check on the raw string, not the parsed URI.
        if (!linkUri.startsWith(nativePrefix)) {
            throw Exception("Cannot convert space native link to web (invalid link): " + linkUri)
        }
        val segments = uri.pathSegments
        if (segments.size <= 3) {
            throw Exception("Cannot convert space native link to web (too few segments): " + linkUri)
        }
        val spaceId = segments[1]
        val shardId = segments[2]
        val linkId = segments[3]

        if (TextHighlightUtil.isEmpty(spaceId) || TextHighlightUtil.isEmpty(shardId) || TextHighlightUtil.isEmpty(linkId)) {
            throw Exception("Cannot convert space native link to web (invalid segments): " + linkUri)
        }

        // Only linkId is kept; the web link takes user and shard from the current session, not
        // from this link. A throw here reaches subscribers as onError.
        linkId
    }.flatMap { spaceLinkId ->
        createWebLink(spaceLinkId)
    }
            .subscribeOn(Schedulers.io())

    /**
     * The resulting link is in the form
     *
     * @param: linkId - The id of the space link
     * @return: String - Link to a workspace in the form of
     * * `evernote:///space/{userId}/{shardId}/{linkId}`
     */
    fun createNativeLink(linkId: String?): Single<String> = Single.fromCallable {
        val businessSession = EvernoteService.getSessionForAccount(account).businessSession
        val userId = businessSession?.user?.id
        val shardId = businessSession?.user?.shardId
        val link = nativePrefix + "/" + userId + "/" + shardId + "/" + linkId
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.log(Log.DEBUG, null, null, "createSpaceNativeLink()::" + link)
        }
        link
    }
            .subscribeOn(Schedulers.io())

    /**
     * The return link is in the form
     *
     * @param: linkId - The id of the space link
     * @return: String - Link to a workspace in the form of
     * * `{serviceUrl}/shard/{shardId}/space/{userId}/{linkId}`
     */
    fun createWebLink(linkId: String?): Single<String> = Single.fromCallable {
        val businessSession = EvernoteService.getSessionForAccount(account).businessSession
        val shardId = businessSession?.user?.shardId
        val userId = businessSession?.user?.id
        buildWebLink(shardId.toString(), userId.toString(), linkId)
    }
            .subscribeOn(Schedulers.io())

    /**
     * Callers pass the user id as spaceId.
     */
    private fun buildWebLink(shard: String, spaceId: String, linkId: String?): String {
        val link = account.info().serviceUrl + "/shard/" + shard + "/space/" + spaceId + "/" + linkId
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.log(Log.DEBUG, null, null, "createSpaceWebLink()::" + link)
        }
        return link
    }

    fun isSpaceUri(uri: Uri?): Boolean {
        if (uri != null) {
            // Any https URL passes this check; links in the buildWebLink form start with "shard"
            // and still return false below.
            if (uri.toString().startsWith(EvernoteContract.EVERNOTE_SCHEME_URI.toString()) || uri.toString().startsWith(EvernoteContract.OBNEVIO_SCHEME_URI.toString()) || uri.toString().startsWith("https://")) {
                val segments = uri.pathSegments
                return segments != null && segments.size > 3 && "space".equals(segments[0], ignoreCase = true)
            }
        }
        return false
    }

    fun matchesWebLink(uri: Uri?): Boolean {
        // A null uri becomes the string "null", which never matches.
        val href = uri.toString()
        // Regex
        val pattern = webLinkPattern.toRegex()
        return pattern.matches(href)
    }
}
