/*
 * Routing contract: open a paywall from a URI, then handle completion.
 */
package subapp.router

import android.net.Uri
import com.obnevio.subapp.model.SubAppInfo

interface SubAppHandler {
    fun routePayWall(uri: Uri, subAppInfo: SubAppInfo?)

    fun onRouteComplete()
}
