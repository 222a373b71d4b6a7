// Stand-in for the xiaojinzi component router (com.xiaojinzi.component.impl): only the members this
// app calls.
package com.xiaojinzi.component.impl

import android.content.Context
import android.os.Bundle

/** A request for a route: where it starts from, the route and its parameters. */
class RouterRequest(private val context: Context?, val hostAndPath: String, val bundle: Bundle) {

    fun getRawContext(): Context? = context

    /** The route's key: "host/path", where host ends at the first '/' and the path loses its leading slashes. */
    val key: String
        get() {
            val slash = hostAndPath.indexOf('/')
            if (slash < 0) return hostAndPath
            return hostAndPath.substring(0, slash) + "/" + hostAndPath.substring(slash).trimStart('/')
        }
}
