/*
 * A Dagger factory whose every get supplies the IO coroutine dispatcher; create returns this
 * singleton.
 */
package common

import dagger.internal.Factory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object DispatcherFactory : Factory<CoroutineDispatcher> {
    @JvmStatic
    fun create(): DispatcherFactory = this

    override fun get(): CoroutineDispatcher = Dispatchers.IO
}
