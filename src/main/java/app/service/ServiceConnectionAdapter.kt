/*
 * Gives every ServiceConnection callback an empty body, so a subclass overrides only the callbacks
 * it needs and the rest do nothing.
 */
package app.service

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

open class ServiceConnectionAdapter : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun onBindingDied(name: ComponentName?) {
    }

    override fun onNullBinding(name: ComponentName?) {
    }
}
