/*
 * Item kinds with integer codes, where fromValue maps a code back and returns null for null or
 * unknown codes.
 */
package types

enum class ItemType(val `value`: Int) {
  TAG(0x0),
  NOTEBOOK(0x1),
  NOTE(0x2);

  override fun toString(): String {
    // For example, NOTEBOOK prints as "Notebook".
    return this.name.toLowerCase().capitalize()
  }

  companion object {
    private val lookup = values().associateBy { it.value }

    fun fromValue(`value`: Int?): ItemType? {
      return lookup[value]
    }
  }
}
