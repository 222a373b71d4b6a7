/*
 * Koin qualifier keyed by a plain string; as a data class it compares by that string.
 */
package app.key

import org.koin.core.qualifier.Qualifier

data class TextValue(override val value: String) : Qualifier {
    override fun toString(): String = value
}
