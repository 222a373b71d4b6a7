// Stand-in for the xiaojinzi component router (com.xiaojinzi.component.impl): only the members this
// app calls. It looks routes up in the table that Component holds and starts their intents.
package com.xiaojinzi.component.impl

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import com.xiaojinzi.component.Component

object Router {

    /** The extra of a proxy intent that holds the route; the other extras are its parameters. */
    const val PROXY_HOST_AND_PATH = "com.xiaojinzi.component.proxy.hostAndPath"

    private const val TAG = "Router"
    private var lastKey: String? = null
    private var lastTime = 0L

    @JvmStatic
    fun with(context: Context) = Navigator(context)

    @JvmStatic
    fun newProxyIntentBuilder() = ProxyIntentBuilder()

    /** Builds and starts the intent of a route. */
    class Navigator(private val context: Context) {
        private var hostAndPath = ""
        private val bundle = Bundle()

        fun hostAndPath(hostAndPath: String) = apply { this.hostAndPath = hostAndPath }

        fun putAll(bundle: Bundle) = apply { this.bundle.putAll(bundle) }

        /**
         * Starts the route's intent with the parameters as extras. Returns false when the route is
         * unknown, repeated too soon, or its call made no intent.
         */
        fun forward(): Boolean {
            val request = RouterRequest(context, hostAndPath, bundle)
            val route = Component.findRoute(request.key)
            if (route == null) {
                Log.w(TAG, "no route for $hostAndPath")
                return false
            }
            if (isRepeated(request.key)) {
                Log.w(TAG, "route $hostAndPath dropped: repeated too soon")
                return false
            }
            if (Component.getConfig().tipWhenUseApplication && context is Application) {
                Log.w(TAG, "route $hostAndPath started from the application context")
            }
            val intent = route.customerIntentCall?.get(request) ?: return false
            intent.putExtras(bundle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return true
        }
    }

    private fun isRepeated(key: String): Boolean {
        val config = Component.getConfig()
        if (!config.useRouteRepeatCheckInterceptor) return false
        val now = SystemClock.elapsedRealtime()
        val repeated = key == lastKey && now - lastTime < config.routeRepeatCheckDuration
        lastKey = key
        lastTime = now
        return repeated
    }

    /** Builds an intent for a proxy activity that forwards the route when it starts. */
    class ProxyIntentBuilder {
        private var hostAndPath = ""
        private var proxyActivity: Class<out Activity>? = null
        private val bundle = Bundle()

        fun hostAndPath(hostAndPath: String) = apply { this.hostAndPath = hostAndPath }

        fun proxyActivity(activity: Class<out Activity>) = apply { proxyActivity = activity }

        fun putAll(bundle: Bundle) = apply { this.bundle.putAll(bundle) }

        fun buildProxyIntent(): Intent {
            val intent = Intent(Component.getApplication(), proxyActivity ?: throw IllegalStateException("no proxy activity"))
            intent.putExtras(bundle)
            intent.putExtra(PROXY_HOST_AND_PATH, hostAndPath)
            return intent
        }
    }
}
