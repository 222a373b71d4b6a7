/*
 * Orders materials by name in ascending natural order, using compareValues.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import java.util.Comparator

// 排序比较器

// 按名称比较

class NameComparator : Comparator<Material> {
    override fun compare(a: Material, b: Material): Int = compareValues(a.name, b.name)

}
