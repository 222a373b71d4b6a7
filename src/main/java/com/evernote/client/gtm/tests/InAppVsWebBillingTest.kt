package com.evernote.client.gtm.tests

import com.evernote.AppPreferences

/** The test option that sends every purchase through the web store instead of the app store. */
class InAppVsWebBillingTest {
    companion object {
        @JvmStatic
        fun isForceWebBillingEnabled(): Boolean = AppPreferences.getBoolean("USE_WEB_BILLING", false)
    }
}
