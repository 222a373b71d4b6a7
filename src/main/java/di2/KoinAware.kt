/*
 * Gives implementers a Koin container to resolve their dependencies from.
 */
package di2

import org.koin.core.Koin

interface KoinAware {
    val koin: Koin
}
