/*
 * Callback that receives either a filled shortcut list or an empty-result notice from a loader.
 */
package shortcut

import java.util.ArrayList

interface ShortcutCallback {
    fun onShortcutsLoaded(shortcutList: ArrayList<ShortcutItem>)
    fun onEmpty()
}
