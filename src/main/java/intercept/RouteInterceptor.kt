package intercept

import android.net.Uri
import com.evernote.util.Global
import com.obnevio.subapp.model.SubAppInfo

/**
 * Holds back a sub-app route while no account is signed in: a pay wall needs the account it
 * is paid for.
 */
class RouteInterceptor {

    fun intercept(uri: Uri, subAppInfo: SubAppInfo?): Boolean = !Global.accountManager().isLoggedIn
}
