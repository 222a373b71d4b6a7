package gatewayandroid

import android.content.Context

/** Hands the gateway SDK stand-in the application's context. */
class AndroidContextProvider(val context: Context)
