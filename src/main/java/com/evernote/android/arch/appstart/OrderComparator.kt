/*
 * Casts both items to ActivityInfo, and missing meta-data counts as order 0, so a receiver with
 * order 5 sorts before it and one with -1 after it.
 */
package com.evernote.android.arch.appstart

import android.content.pm.ActivityInfo
import java.util.Comparator

/**
 * Orders receivers by their "order" meta-data, highest first.
 */
internal class OrderComparator<T> : Comparator<T> {
    override fun compare(
        left: T,
        right: T
    ): Int =
        ((right as ActivityInfo).metaData?.getInt("order") ?: 0)
            .compareTo((left as ActivityInfo).metaData?.getInt("order") ?: 0)
}
