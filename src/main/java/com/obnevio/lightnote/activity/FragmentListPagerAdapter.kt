/*
 * Pages a fixed list of fragments in a ViewPager2. The page count is the list size, and each
 * position hands back the fragment stored at that index.
 */
package com.obnevio.lightnote.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class FragmentListPagerAdapter(private val list: List<Fragment>, activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun createFragment(position: Int): Fragment = list[position]

    override fun getItemCount(): Int = list.size
}
