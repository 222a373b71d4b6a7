/*
 * Orders materials by descending id; for example, ids 5, 9, 7 sort as 9, 7, 5.
 */
package com.obnevio.mine.fragment

import com.obnevio.material.vip.common.bean.MaterialVip

internal class VipIdComparator<T> : java.util.Comparator<T> {
    override fun compare(lhs: T, rhs: T): Int = compareValues((rhs as MaterialVip<*>).id,
            (lhs as MaterialVip<*>).id)
}
