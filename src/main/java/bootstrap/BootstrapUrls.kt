package bootstrap

import android.text.TextUtils

/**
 * Bootstrap addresses; incomplete while the china url or the service url is missing.
 */
class BootstrapUrls {
    var serviceUrl: String = ""

    var chinaUrl: String? = null

    var intlUrl: String? = null

    fun isIncomplete(): Boolean {
        return TextUtils.isEmpty(chinaUrl)
                || TextUtils.isEmpty(serviceUrl)
    }
}
