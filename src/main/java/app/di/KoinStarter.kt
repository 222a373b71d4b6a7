package app.di

import bo.e_2

import org.koin.core.Koin
import org.koin.core.KoinApplication

object KoinStarter : KoinProvider {
    private var application: Koin? = null ;
    fun requireApplication(): Koin = application ?: error("KoinApplication has not been started")


    /**
     * Synchronized so only one concurrent caller can set application; every later start throws
     * e_2.
     */
    @Synchronized
    fun start(koinApplication: KoinApplication): KoinApplication {
        if (application != null) {
            throw e_2("A Koin Application has already been started")
        }
        application = koinApplication.koin.apply {
            koinApplication.b()
        }
        return koinApplication
    }
}
