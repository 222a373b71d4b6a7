package com.obnevio.library.bean

/**
 * The material service's answer to an upload, update or delete: the outcome and the material's
 * metadata as the server now holds it.
 */
class ServiceDataBean {
    var serviceData: ServiceData? = null

    class ServiceData {
        private var code = 0
        private var message: String? = null
        var usedQuota: String? = null
        var isUpdated = false
        var metadata: Material? = null

        fun getCode(): Int = code

        fun getMessage(): String? = message
    }
}
