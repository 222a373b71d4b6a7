/*
 * Sorts by MemoRes.order, ascending; both arguments are cast to MemoRes, so elements of any other
 * type throw.
 */
package com.obnevio.lightnote.adapter

import com.evernote.android.room.entity.MemoRes
import java.util.Comparator

class MemoResComparator<T> : Comparator<T> {

    override fun compare(memoRes: T, t1: T): Int {
        return compareValues((memoRes as MemoRes).order, (t1 as MemoRes).order)
    }
}
