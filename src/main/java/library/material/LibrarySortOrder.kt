/*
 * Saves each tag and tab's library sort choice in app preferences as the order's id, and turns
 * stored ids back into enum constants. Keys join the tag with the tab name, so clearSortOrder
 * removes a tag's entries for every tab at once.
 */
package library.material

import com.evernote.AppPreferences
import com.evernote.Evernote
import com.obnevio.lightnote.R
import tab.LibraryTab

enum class LibrarySortOrder(val id: Int, val resId: Int) {
    TITLE(0, R.string.library_material_file_title), SIZE(1, R.string.library_material_file_size), DATE_CREATED(2, R.string.library_material_date_created);

    companion object {
        /**
         * Builds keys such as "main_SORT_BY_" plus the tab's enum name; a null tag gives the text
         * "null" as the prefix.
         */
        private fun prefKey(tag: String?, tab: LibraryTab) = (StringBuilder("${tag}_SORT_BY_")
            .append(tab.name)
            .toString())

        fun clearSortOrder(tag: String?) {
            AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext())?.edit()?.apply {
                LibraryTab.values().forEach { tab -> remove(prefKey(tag, tab)) }
                apply()
            }
        }

        fun getSortOrder(
            tag: String?,
            tab: LibraryTab,
            defaultSort: LibrarySortOrder
        ): LibrarySortOrder {
            // -1 is used when the key is missing; it matches no id, so the lookup falls through to
            // defaultSort.
            val orderValue =
                AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext()).getInt(prefKey(tag, tab), -1)

            LibrarySortOrder.values().forEach { order ->
                if (order.id == orderValue) return order
            }

            // Also reached when the stored int matches no current id.
            return defaultSort
        }

        fun setSortOrder(tag: String?, tab: LibraryTab, sortOrder: LibrarySortOrder?) {
            AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext()).apply {
                // Null removes the key, so the next read returns the caller's default.
                if (sortOrder == null) edit()
                    .remove(prefKey(tag, tab)).apply() else edit().putInt(
                    prefKey(tag, tab),
                    sortOrder.id
                ).apply()
            }
        }
    }
}
