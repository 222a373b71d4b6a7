/*
 * Adds a Koin Scope to KoinAware, so implementers can resolve scoped dependencies.
 */
package di2

import org.koin.core.scope.Scope

interface ScopedKoinAware : KoinAware {
    val scope : Scope
}
