package hostconfig

import com.evernote.util.Global

/** Where the app's own REST services (/third/...) are reached. */
object HostConfig {
    /** The signed-in account's service URL. */
    @JvmStatic
    fun getBaseUrlHost(): String = Global.accountManager().account.info().serviceUrl ?: ""
}
