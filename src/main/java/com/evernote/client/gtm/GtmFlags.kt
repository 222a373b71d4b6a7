package com.evernote.client.gtm

import app.remoteconfig.ConfigManager

/**
 * Switches that the server turns on for rollouts, read from the remote config under their names;
 * off until the config says "true".
 */
object GtmFlags {
    enum class Flag {
        RTE_SYNC_V2,
        APP_INDEXING,
        PLUS_TIER;

        fun isEnabled(): Boolean = ConfigManager.getInstance().getValue(name, false)
    }
}
