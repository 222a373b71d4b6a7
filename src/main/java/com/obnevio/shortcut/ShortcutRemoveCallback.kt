/*
 * Each finished shortcut removal drops its item from the fragment's lists and adds one to a
 * counter shared by the batch. The callback that brings the count up to the batch size calls
 * finishRemoval.
 */
package com.obnevio.shortcut

import com.evernote.util.ShortcutHost
import kotlin.jvm.internal.Ref
import shortcut.ShortcutItem

class ShortcutRemoveCallback internal constructor(
        private val fragment: ShortcutListFragment,
        private val item: ShortcutItem,
        private val counter: Ref.IntRef,
        private val list: ArrayList<ShortcutItem>
) : ShortcutHost.ActivityCallback {

    override fun onComplete() {
        fragment.items.remove(item)
        fragment.pinnedItems.remove(item)
        counter.element += 1
        // The check is for equality, so finishRemoval runs once per batch. For example, with 3
        // items it fires only on the third completion.
        if (counter.element == list.size) {
            fragment.finishRemoval()
        }
    }
}
