/*
 * Broadcasts a click on the RxBus in two posts. The first is the chosen material, if the row had
 * one. The second is a MaterialSelectEvent with this fragment's tag, so other tabs clear their
 * selection.
 */
package com.obnevio.mine.fragment

import android.view.View
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.bean.ProfileBackground
import com.obnevio.mine.adapter.ChooseMaterialAdapter
import event.MaterialSelectEvent
import bus.RxBus

internal class MaterialSelectionListener(private val fragment: MaterialFragment) : ChooseMaterialAdapter.MaterialClickCallback {
    override fun onMaterialClick(view: View, position: Int, vip: MaterialVip<ProfileBackground>?) {
        vip?.let { RxBus.getDefault().post(it) }
        RxBus.getDefault().post(MaterialSelectEvent(fragment.tag))
    }
}
