/*
 * Saves each tag and tab's list or grid view choice in app preferences under keys built the same
 * way as the sort-order keys but with "_VIEW_TYPE_", and reads it back as a LibraryViewType.
 */
package library.material

import com.evernote.AppPreferences
import com.evernote.Evernote
import tab.LibraryTab

class LibraryViewTypePrefs {
    private fun prefKey(tag: String?, tab: LibraryTab) = (StringBuilder("${tag}_VIEW_TYPE_")
            .append(tab.name)
            .toString())

    fun clearViewType(tag: String?) {
        AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext())?.edit()?.apply {
            LibraryTab.values().forEach { tab -> remove(prefKey(tag, tab)) }
            apply()
        }
    }

    fun getViewType(
        tag: String,
        tab: LibraryTab,
        defaultViewType: LibraryViewType
    ): LibraryViewType {
        // Keeps the default unless the stored int equals some type's id; a missing key reads as -1
        // and matches nothing.
        var result = defaultViewType
        val viewTypeValue =
            AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext()).getInt(prefKey(tag, tab), -1)

        for (order in LibraryViewType.values()) {
            if (order.id == viewTypeValue) {
                result = order
                break
            }
        }

        return result
    }

    fun setViewType(tag: String, tab: LibraryTab, type: LibraryViewType?) {
        AppPreferences.getPreferences(Evernote.getEvernoteApplicationContext()).apply {
            // Null removes the key so later reads fall back to the caller's default; otherwise the
            // constant's ordinal is written.
            if (type == null) edit().remove(prefKey(tag, tab)).apply()
            else edit().putInt(prefKey(tag, tab), type.ordinal).apply()
        }
    }
}
