package app.di

import org.koin.core.error.KoinAppAlreadyStartedException

import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext

object KoinStarter : KoinProvider {
    private var application: Koin? = null ;
    fun requireApplication(): Koin = application ?: error("KoinApplication has not been started")


    /**
     * Synchronized so only one concurrent caller can set application; every later start throws
     * KoinAppAlreadyStartedException. Koin's own context gets it too, for the library's Android
     * extensions (view models by koin).
     */
    @Synchronized
    fun start(koinApplication: KoinApplication): KoinApplication {
        if (application != null) {
            throw KoinAppAlreadyStartedException("A Koin Application has already been started")
        }
        GlobalContext.register(koinApplication)
        application = koinApplication.koin.apply {
            koinApplication.createEagerInstances()
        }
        return koinApplication
    }
}
