/*
 * Defines the registration allocation timeout experiment. It overrides group lookup so that,
 * without an override, every device gets B_TIMEOUT and that name is stored in
 * REGISTRATION_ALLOCATION_GROUP. clearTestState resets that preference, and A_CONTROL is the
 * default group.
 */
package com.evernote.client.gtm.tests

import android.text.TextUtils
import com.evernote.AppPrefs
import com.evernote.client.gtm.TestId

class RegAllocationTimeoutExperiment : ExperimentTest<RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup>(TestId.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup::class.java) {

    override fun clearTestState(): Boolean {
        AppPrefs.REGISTRATION_ALLOCATION_GROUP.reset()
        return true
    }

    override fun getDefaultGroup(): RegAllocationTimeoutGroup {
        return RegAllocationTimeoutGroup.A_CONTROL
    }

    override fun getEnabledTestGroup(allowOverrides: Boolean): RegAllocationTimeoutGroup {
        if (allowOverrides) {
            // When overrides are allowed, a non-empty override name wins and is turned into a
            // group by groupNameToGroup.
            val overrideGroup = overrideGroup
            if (!TextUtils.isEmpty(overrideGroup)) {
                return groupNameToGroup(overrideGroup)
            }
        }
        val timeoutGroup = RegAllocationTimeoutGroup.B_TIMEOUT
        // If the stored value already equals B_Timeout, the write is skipped; an empty or
        // different stored value, such as A_Control, is overwritten with B_Timeout.
        if (AppPrefs.REGISTRATION_ALLOCATION_GROUP.value.isNotEmpty() && timeoutGroup.getGroupName() == AppPrefs.REGISTRATION_ALLOCATION_GROUP.value) {
            return timeoutGroup
        }
        AppPrefs.REGISTRATION_ALLOCATION_GROUP.value = timeoutGroup.getGroupName()
        return timeoutGroup
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    companion object {
    }

    enum class RegAllocationTimeoutGroup(private val groupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT("B_Timeout");

        override fun getGroupName(): String = groupName
    }
}
