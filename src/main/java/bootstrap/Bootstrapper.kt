package bootstrap

import android.content.Context
import com.evernote.client.BootstrapUtil
import com.evernote.ui.helper.BootstrapManager

/**
 * Loads the service URLs of the "bootstrap" file and selects the bootstrap profile, off the main
 * thread at startup.
 */
class Bootstrapper {
    fun start(context: Context) {
        BootstrapUtil.loadBootstrapInfo()
        BootstrapManager.getInstance().ensureBootstrapProfile()
    }
}
