package app.di.ext

import org.koin.ext.getFullName
import kotlin.reflect.KClass

/** Class names as Koin keys them. */
object ClassNames {
    fun fullName(type: KClass<*>): String = type.getFullName()
}
