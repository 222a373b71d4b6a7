/*
 * Holds one SharingPresenter and forwards each sharing operation to it by name. The constructor
 * creates an AuthenticationResult as the presenter. Every public method then calls
 * presenter.execute with its own method name as a string, followed by its arguments in declared
 * order; sendNotification also logs its parameters first. A process-wide instance can be stored
 * and read through the companion.
 */
package profile.sharing

import android.util.Log
import com.obnevio.profile.presenter.AuthenticationResult
import com.obnevio.profile.presenter.SharingPresenter
import org.jetbrains.anko.AnkoLogger
import com.google.gson.JsonArray

class SharingManager : AnkoLogger {

    companion object {
        /**
         * Stays null until setInstance is called; nothing here creates a SharingManager on demand.
         * Volatile makes a stored instance visible to other threads.
         */
        @JvmField
        @Volatile
        var instance: SharingManager? = null

        @JvmStatic
        fun getInstance(): SharingManager? = instance

        @JvmStatic
        fun setInstance(manager: SharingManager?) {
            instance = manager
        }
    }

    /**
     * The presenter initializer below runs before this body, so presenter is null here and is
     * always replaced by a new AuthenticationResult.
     */
    constructor() {
        if (presenter == null) {
            synchronized(AuthenticationResult::class.java) {
                presenter = AuthenticationResult()
            }
        }
        if (null == presenter) {
            throw  NullPointerException()
        }
    }

    /**
     * Assigned only by the constructor, so the non-null assertions below hold after construction.
     */
    private var presenter: SharingPresenter? = null
    fun sendNotification(receiverList: JsonArray?, yxbjAccount: String?, subType: Int, guid: String?, customData: String?) {

        val tag = loggerTag
        // The message is built only when INFO is loggable for the Anko logger tag; null arguments
        // print as null.
        if (Log.isLoggable(tag, Log.INFO)) {
            val info = buildString {
                append("sendNotification params:\n")
                append("receiverList:").append(receiverList).append(" \n")
                        .append("yxbjAccount:").append(yxbjAccount).append(" \n")
                        .append("subType:").append(subType)
                        .append(" \n")
                        .append("guid:").append(guid).append(" \n")
                        .append("customData:").append(customData).append(" \n")

            }
            Log.i(tag, info)
        }
        presenter!!.execute("sendNotification", receiverList, yxbjAccount, subType, guid, customData)
    }


    fun joinSharedNote(guid: String?, email: String?) {
        presenter!!.execute("joinSharedNote", guid, email)
    }


    fun getPublicLink(guid: String?, shardId: String?, title: String?, extra1: String?, extra2: String?, linkPrivilege: String?, permission: String?) {
        presenter!!.execute("getPublicLink", guid, shardId, title, extra1, extra2, linkPrivilege, permission)
    }

    fun updatePublicLinkPrivilege(guid: String?, prePrivilege: String?, privilege: String?, editPermission: String?) {
        presenter!!.execute("updatePublicLinkPrivilege", guid, prePrivilege, privilege, editPermission)
    }

    fun fetchSharedPublicLinkPrivilege(guid: String?, shardId: String?, title: String?) {
        presenter!!.execute("fetchSharedPublicLinkPrivilege", guid, shardId, title)
    }


    fun quitSharing(guid: String?, shardId: String?) {
        presenter!!.execute("quitSharing", guid, shardId)
    }

    fun saveSharedPrivilege(guid: String?, ownerId: String?, shardId: String?, title: String?, saveData: String?) {
        presenter!!.execute("saveSharedPrivilege", guid, ownerId, shardId, title, saveData)
    }

    fun fetchValidSharedPrivilegeList(guid: String?, shareId: String?) {
        presenter!!.execute("fetchValidSharedPrivilegeList", guid, shareId)
    }

    fun fetchContactedUserList(offset: String?, pageSize: String?) {
        presenter!!.execute("fetchContactedUserList", offset, pageSize)
    }
}
