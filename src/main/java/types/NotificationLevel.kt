/*
 * Notification levels keyed by integer code, where fromValue gives null for null or unknown codes
 * such as 3.
 */
package types

enum class NotificationLevel(val value: Int) {
  NONE(0x0),
  NOTIFICATION(0x1),
  EMAIL_AND_NOTIFICATION(0x2);

  companion object {
    private val lookup = values().associateBy { it.value }

    fun fromValue(`value`: Int?): NotificationLevel? {
      return lookup[value]
    }
  }
}
