package shareconfig

import app.remoteconfig.ConfigManager

/** Whether notes may be shared from the note screen: the remote "shareEnabled" flag, on unless it says off. */
class ShareConfig private constructor() {
    fun isShareEnabled(): Boolean = ConfigManager.getInstance().getValue("shareEnabled", true)

    companion object {
        private val INSTANCE = ShareConfig()

        @JvmStatic
        fun getInstance(): ShareConfig = INSTANCE
    }
}
