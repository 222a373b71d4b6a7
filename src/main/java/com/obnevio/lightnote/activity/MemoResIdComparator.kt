/*
 * Sorts resources by their order field in ascending order; every item is cast to MemoRes, so any
 * other type throws.
 */
package com.obnevio.lightnote.activity

import com.evernote.android.room.entity.MemoRes

class MemoResIdComparator<T>:Comparator<T>{
    override fun compare(first: T, second: T): Int = compareValues((first as MemoRes).order,(second as MemoRes).order)
}
