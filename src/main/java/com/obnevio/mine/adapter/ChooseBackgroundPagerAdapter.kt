/*
 * Serves a fixed list of fragments, owned by the caller, to a ViewPager, and resumes only the
 * visible page. Each position maps straight to a list index, and a null manager throws at
 * construction.
 */
package com.obnevio.mine.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ChooseBackgroundPagerAdapter(manager: FragmentManager?,
                                   private val fragments: MutableList<out Fragment>) : FragmentPagerAdapter(manager!!, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]
}
