/*
 * Filters and orders the raw material list before display. For the free tab, the item with id 102
 * is set aside and placed first, whatever its limits. Other items are kept only if limitFlag
 * passes, and the kept items are sorted by descending id.
 */
package com.obnevio.mine.fragment

import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import io.reactivex.functions.Function

internal class UserLimitFilter<T : Any, R>(private val fragment: MaterialFragment) : Function<T, R> {
    override fun apply(need: T): R {
        val newList = arrayListOf<MaterialVip<ProfileBackground>>()
        var freeVip: MaterialVip<ProfileBackground>? = null

        (need as ArrayList<MaterialVip<ProfileBackground>>).forEach {
            val limitFlag = limitFlag(it.userLimitMap as MutableMap<Int, Int>?)
            if (fragment.tag == "extra_free" && it.id == 102) {
                freeVip = it // 免费图片中系统背景始终置顶且没有2周次数限制和vip显示
            } else if (limitFlag) {
                newList.add(it)
            }
        }

        val sortList = newList.sortedWith(VipIdComparator())

        return ArrayList(sortList).apply {
            freeVip?.run {
                add(0, this)
            }
        } as R
    }

    private fun limitFlag(limit: MutableMap<Int, Int>?): Boolean {
        var flag = false // 默认隐藏
        // A null or empty map hides the item. For the VIP tab, only the first entry decides. For
        // the free tab, every entry must have key 1 and a value of at least 2, so {1=3} passes but
        // {1=3, 2=5} fails.
        limit?.forEach {
            flag = it.key == 1 && it.value >= 2 // 2周 默认可用
            when (fragment.tag) {
                "extra_vip" -> { // vip权限可见
                    return flag
                }

                "extra_free" -> {
                    if (!flag) {
                        return false
                    } else {
                        flag = true
                    }
                }
            }
        }
        return flag
    }
}
