/*
 * Hands the filtered material list to the fragment's adapter, which replaces its rows. If the
 * adapter has not been created yet, nothing happens.
 */
package com.obnevio.mine.fragment

import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import io.reactivex.functions.Consumer

internal class MaterialListConsumer(private val fragment: MaterialFragment) : Consumer<Any> {
    override fun accept(it: Any?) {
        fragment.adapter?.setItems(it as ArrayList<MaterialVip<ProfileBackground>>?)
    }
}
