/*
 * Abstraction for obtaining a new UUID.
 */
package util.system

import java.util.UUID

interface UuidProvider {
    fun newUuid(): UUID
}
