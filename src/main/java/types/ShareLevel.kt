/*
 * Share levels coded 0 to 4, where fromValue looks a code up and returns null when none matches.
 */
package types

enum class ShareLevel(val value: Int) {
  NONE(0x0),
  META(0x1),
  ALL(0x2),
  REVOKED(0x3),
  NEVER(0x4);

  companion object {
    private val lookup = values().associateBy { it.value }

    fun fromValue(`value`: Int?): ShareLevel? {
      return lookup[value]
    }
  }
}
