package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer

internal class PrivilegeListObserver(private val activity: LightPaymentActivity) : Observer<List<LightPrivilege>> {

    override fun onChanged(privileges: List<LightPrivilege>) {
        // The list is skipped, not kept, while the adapter is null.
        activity.privilegeAdapter?.setPrivileges(privileges)
    }
}
