/*
 * Mutable holder for one shortcut, filled field by field by ShortcutLoader and handed in lists to
 * ShortcutCallback.
 */
package shortcut

import android.content.Intent
import com.evernote.android.room.types.ShortcutType

class ShortcutItem {

    var intent: Intent? = null
    var name: String? = null
    var count = 0
    var isLinked = false
    var type: ShortcutType? = null
    /**
     * Stays 0 when the shortcut type has no icon mapping.
     */
    var iconRes = 0
    var description: String? = null
    var label: String? = null
    var guid: String? = null
    var isVisible = false
    var sortKey: String? = null

}
