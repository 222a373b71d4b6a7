/*
 * Koin qualifier that keys a binding by a reflected member's type; value is the readable type
 * name.
 */
package app.key

import org.koin.core.qualifier.Qualifier
import app.reflect.KMember
import app.text.CommonUtils

class TypeKey(private val type: KMember<*>) : Qualifier {
    override val value: String = CommonUtils.typeName(type)

    override fun toString(): String {
        return "q:'$value'"
    }

    /**
     * Equality and hashing use the member, not value, so two members with the same type name stay
     * distinct keys.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other is TypeKey) {
            type == other.type
        } else {
            false
        }
    }

    override fun hashCode(): Int = type.hashCode()
}
