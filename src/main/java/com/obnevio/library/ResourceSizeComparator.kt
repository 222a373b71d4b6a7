/*
 * Orders materials by resourceSize descending, so the largest come first.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import java.util.Comparator

// 按大小比较

class ResourceSizeComparator : Comparator<Material> {
    override fun compare(a: Material, b: Material): Int = b.resourceSize.compareTo(a.resourceSize)

}
