package device

import android.content.Context
import android.os.Build

/** What the app knows of the device it runs on. */
class DeviceInfo private constructor() {
    /** The model name, as the maker gives it. */
    fun getDeviceModel(): String? = Build.MODEL

    companion object {
        private val instance = DeviceInfo()

        @JvmStatic
        fun getInstance(context: Context): DeviceInfo = instance
    }
}
