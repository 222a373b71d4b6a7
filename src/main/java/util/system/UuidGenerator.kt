/*
 * Supplies random version 4 UUIDs from UUID.randomUUID.
 */
package util.system

import java.util.UUID

object UuidGenerator : UuidProvider {
    override fun newUuid(): UUID = UUID.randomUUID()
}
