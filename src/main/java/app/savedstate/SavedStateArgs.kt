/*
 * Argument lookup that returns the held SavedStateHandle, possibly null, for that class and leaves
 * every other class to ArgsBase.
 */
package app.savedstate

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KClass
import params.ArgsBase

class SavedStateArgs(private val handle: SavedStateHandle?, values: List<Any>): ArgsBase(values) {
    override fun <T : Any> get(c: KClass<*>): T? {
        return when(c) {
            SavedStateHandle::class -> handle as T
            else -> super.get<T>(c)
        }
    }
}
