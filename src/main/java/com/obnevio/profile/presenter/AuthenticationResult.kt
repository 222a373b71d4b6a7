/*
 * Sends one sharing operation to the server and turns its reply into a bus event. PARAMETERS gives
 * each operation's query names, and the caller's arguments are paired with them by position.
 * ANSWERS picks the bean class for the reply. The request goes out asynchronously and execute
 * returns at once, so a caller reads the result only from its RxBus subscriber.
 */
package com.obnevio.profile.presenter

import app.http.callback.ResponseCallback
import app.network.timeout.ErrorLogger
import bus.RxBus
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.SaveSharedPrivilege

/**
 * The note sharing service of the app's server: each operation is a POST of its named arguments
 * (and the account's token) to /third/share/note/v1/<operation>. The answer of an operation that
 * has one is posted on the bus as its bean; a failed call posts the bean with the HTTP status as
 * its code.
 */
class AuthenticationResult : SharingPresenter {

    override fun execute(operation: String, vararg args: Any?) {
        // An operation not in PARAMETERS throws here, before any account lookup or request is
        // made, so a misspelled name fails at the call site.
        val names = PARAMETERS[operation] ?: throw IllegalArgumentException("unknown sharing operation $operation")
        val info = Global.accountManager().account.info()
        val request = ErrorLogger.getInstance().createPostRequest()
        request.setUrl(info.serviceUrl + "/third/share/note/v1/" + operation)
        request.addQueryParam("authToken", info.authToken)
        // Arguments are matched to names by position. For "quitSharing" called with just ("g1"),
        // guid is "g1" and shardId gets null from getOrNull. Arguments beyond the list of names
        // are dropped.
        names.forEachIndexed { i, name -> request.addQueryParam(name, args.getOrNull(i)?.toString()) }
        // Null for operations without a reply bean, such as "quitSharing" or "joinSharedNote", so
        // both callbacks post nothing for them.
        val answer = ANSWERS[operation]
        request.enqueue(object : ResponseCallback() {
            override fun onSuccess(status: Int, body: String) {
                answer?.let { RxBus.getDefault().post(Gson().fromJson(body, it)) }
            }

            override fun onFailure(status: Int, error: String) {
                // The failure bean comes from a JSON object holding only code. A 500 gives
                // {"code":500}, so subscribers get the same bean type with every other field left
                // unset by the JSON.
                answer?.let { RxBus.getDefault().post(Gson().fromJson("{\"code\":$status}", it)) }
            }
        })
    }

    companion object {
        private val PARAMETERS = mapOf(
            "sendNotification" to listOf("receiverList", "yxbjAccount", "subType", "guid", "customData"),
            "joinSharedNote" to listOf("guid", "email"),
            "getPublicLink" to listOf("guid", "shardId", "title", "extra1", "extra2", "linkPrivilege", "permission"),
            "updatePublicLinkPrivilege" to listOf("guid", "prePrivilege", "privilege", "editPermission"),
            "fetchSharedPublicLinkPrivilege" to listOf("guid", "shardId", "title"),
            "quitSharing" to listOf("guid", "shardId"),
            "saveSharedPrivilege" to listOf("guid", "ownerId", "shardId", "title", "saveData"),
            "fetchValidSharedPrivilegeList" to listOf("guid", "shareId"),
            "fetchContactedUserList" to listOf("offset", "pageSize"))

        private val ANSWERS = mapOf(
            "getPublicLink" to GetPublicLink::class.java,
            "fetchSharedPublicLinkPrivilege" to FetchSharedPublicLinkPrivilege::class.java,
            "saveSharedPrivilege" to SaveSharedPrivilege::class.java,
            "fetchValidSharedPrivilegeList" to FetchValidSharedPrivilegeList::class.java,
            "fetchContactedUserList" to FetchContactedUserList::class.java)
    }
}
