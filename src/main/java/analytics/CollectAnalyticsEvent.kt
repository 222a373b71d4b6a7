/*
 * Analytics event record whose category defaults to "collect" and whose numeric value stays
 * private to the class.
 */
package analytics

data class CollectAnalyticsEvent @JvmOverloads constructor(
    val category: String = "collect",
    val action: String,
    val label: String,
    private val value: Long = 0L,
    val dataWareHouseEvent: Boolean = true
) {

    companion object {
        /**
         * Prefixes the source, so "menu" becomes "entry_source: menu".
         */
        fun formatEntrySource(entrySource: String): String {
            return "entry_source: $entrySource"
        }
    }

}
