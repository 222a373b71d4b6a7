package di2

import org.koin.core.scope.a_2

/**
 * Adds scope to KoinAware, so implementers provide both koin and scope.
 */
interface ScopedKoinAware : KoinAware {
    val scope : a_2
}
