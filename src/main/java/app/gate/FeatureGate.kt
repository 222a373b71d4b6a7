/*
 * Reports the feature as available only while the device is online.
 */
package app.gate

import com.evernote.Evernote
import com.evernote.ui.helper.NetworkUtils

object FeatureGate : FeatureState {
    override fun isAvailable(): Boolean = !NetworkUtils.isOffline(Evernote.getAppContext())
}
