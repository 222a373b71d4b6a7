package types

/**
 * Two notebook scopes, each carrying a fixed integer code.
 */
enum class NotebookScope(val value: Int) {
  LINKED_NOTEBOOK(0x0),
  BUSINESS(0x1);

  companion object {
    private val lookup = values().associateBy { it.value }
  }
}
