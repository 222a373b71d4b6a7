/*
 * Holds request parameters. The device id and the platform string are fixed when the object is
 * built, and the timing and environment strings can be changed. toString writes out all seven
 * fields.
 */
package com.obnevio.home.bean

import androidx.annotation.Keep

import com.evernote.ui.helper.NetworkUtils

@Keep
class RequestADsParams {
    /**
     * This is evaluated once, when the object is constructed, so each instance keeps the id
     * returned at that moment.
     */
    val deviceid: String = NetworkUtils.getDeviceId()

    val bundleid: String = "android"

    var enter_ag_time: String? = null

    var iad: String = ""

    var env: String = ""

    var install_finish_time: String? = null

    var start_download_time: String? = null

    override fun toString(): String {
        return "RequestADsParams(deviceid='$deviceid', bundleid='$bundleid', iad='$iad', env='$env'," +
                " enter_ag_time=$enter_ag_time, install_finish_time=$install_finish_time, start_download_time=$start_download_time)"
    }
}
