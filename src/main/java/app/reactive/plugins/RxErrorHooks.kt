package app.reactive.plugins

/** RxJava's global hooks (onError takes the errors no observer can take). */
typealias RxErrorHooks = io.reactivex.plugins.RxJavaPlugins
