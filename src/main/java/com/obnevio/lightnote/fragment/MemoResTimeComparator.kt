/*
 * Orders items by their MemoRes order value ascending; an item that is not a MemoRes makes the
 * cast throw.
 */
package com.obnevio.lightnote.fragment

import com.evernote.android.room.entity.MemoRes
import java.util.Comparator

class MemoResTimeComparator<T> : Comparator<T> {
    override fun compare(t: T, t2: T): Int {
        return compareValues((t as MemoRes).order, (t2 as MemoRes).order)
    }
}
