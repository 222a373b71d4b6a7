/*
 * Orders integers ascending by delegating to the standard compareValues helper.
 */
package com.obnevio.lightnote.fragment

class IntegerComparator: Comparator<Int> {
    override fun compare(a: Int, b: Int): Int {
        return compareValues(a, b)
    }
}
