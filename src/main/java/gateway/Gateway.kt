/*
 * Holds the configuration the app starts the gateway with, built through GatewayConfig.Builder and
 * stored by init.
 */
package gateway

import gatewayandroid.AndroidContextProvider

/** Stand-in for the gateway SDK's entry point: it keeps the configuration the app starts it with. */
object Gateway {
    /**
     * Null until init runs. Only init can set it, and a later init replaces the earlier
     * configuration.
     */
    @JvmStatic
    var config: GatewayConfig? = null
        private set

    @JvmStatic
    fun init(config: GatewayConfig) {
        this.config = config
    }
}

class GatewayConfig private constructor(
    val debug: Boolean,
    val logEnabled: Boolean,
    val trackEnabled: Boolean,
    val contextProvider: AndroidContextProvider?
) {
    class Builder {
        /**
         * Options not set stay false, and the context provider stays null.
         */
        private var debug = false
        private var logEnabled = false
        private var trackEnabled = false
        private var contextProvider: AndroidContextProvider? = null

        fun setDebug(debug: Boolean) = apply { this.debug = debug }
        fun setLogEnabled(enabled: Boolean) = apply { logEnabled = enabled }
        fun setTrackEnabled(enabled: Boolean) = apply { trackEnabled = enabled }
        fun setContextProvider(provider: AndroidContextProvider) = apply { contextProvider = provider }
        /**
         * build copies the current settings, so later setter calls leave an already built config
         * unchanged.
         */
        fun build() = GatewayConfig(debug, logEnabled, trackEnabled, contextProvider)
    }
}
