package navigation

import android.content.Context

/**
 * What starts the app's screens from code that cannot name them; the Application hands it out
 * as a [Provider].
 */
interface ActivityNavigator {

    interface Provider {
        fun getNavigator(): ActivityNavigator
    }

    companion object {
        fun get(context: Context): ActivityNavigator =
            (context.applicationContext as Provider).getNavigator()
    }
}
