/*
 * Passes each privilege list to the adapter; does nothing while the adapter is null.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.obnevio.lightnote.bean.PrivilegeType

internal class PrivilegeListObserver(private val activity: LightPaymentActivity) : Observer<List<PrivilegeType>> {

    override fun onChanged(privileges: List<PrivilegeType>) {
        activity.privilegeAdapter?.setPrivileges(privileges)
    }
}
