/*
 * Orders materials by createTime descending, so the newest come first.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import java.util.Comparator

// 按照创建时间比较

class CreateTimeComparator : Comparator<Material> {
    override fun compare(a: Material, b: Material): Int = b.createTime.compareTo(a.createTime)

}
