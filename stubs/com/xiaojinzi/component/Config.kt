// Stand-in for the xiaojinzi component router (com.xiaojinzi.component): only the members this app
// calls.
package com.xiaojinzi.component

import android.app.Application

/** The router's settings, made with Config.with(application)...build(). */
class Config private constructor(builder: Builder) {
    val application: Application = builder.application
    /** When on, a route forwarded again within routeRepeatCheckDuration ms is dropped. */
    val useRouteRepeatCheckInterceptor = builder.useRouteRepeatCheckInterceptor
    val routeRepeatCheckDuration = builder.routeRepeatCheckDuration
    /** When on, a route started from the application context logs a tip. */
    val tipWhenUseApplication = builder.tipWhenUseApplication
    /** Loading generated classes by name stands for the plug-in's optimized start, so it changes nothing here. */
    val optimizeInit = builder.optimizeInit
    val autoRegisterModule = builder.autoRegisterModule

    class Builder(internal val application: Application) {
        internal var useRouteRepeatCheckInterceptor = false
        internal var routeRepeatCheckDuration = 0L
        internal var tipWhenUseApplication = false
        internal var optimizeInit = false
        internal var autoRegisterModule = false

        fun useRouteRepeatCheckInterceptor(use: Boolean) = apply { useRouteRepeatCheckInterceptor = use }
        fun routeRepeatCheckDuration(duration: Long) = apply { routeRepeatCheckDuration = duration }
        fun tipWhenUseApplication(tip: Boolean) = apply { tipWhenUseApplication = tip }
        fun optimizeInit(optimize: Boolean) = apply { optimizeInit = optimize }
        fun autoRegisterModule(auto: Boolean) = apply { autoRegisterModule = auto }
        fun build() = Config(this)
    }

    companion object {
        @JvmStatic
        fun with(application: Application) = Builder(application)
    }
}
