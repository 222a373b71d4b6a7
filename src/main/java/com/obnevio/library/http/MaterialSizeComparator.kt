/*
 * Orders materials by resourceSize, smallest first; compareValues puts a null size before any
 * value.
 */
package com.obnevio.library.http

import com.obnevio.library.bean.Material

internal class MaterialSizeComparator : Comparator<Material> {

    override fun compare(o1: Material, o2: Material): Int {
        return compareValues(o1.resourceSize, o2.resourceSize)
    }
}
