package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId
import com.obnevio.lightnote.R

/** A reassuring line under the landing's email field; the control group shows none. */
class RegReassureCopyTest : ExperimentTest<RegReassureCopyTest.Group>(TestId.REG_REASSURE_COPY, Group::class.java) {

    companion object {
        /** The line's text, or null for none. */
        @JvmStatic
        fun getStringId(): Int? = (TestGroups.getEnabledTestGroupNonNull(TestId.REG_REASSURE_COPY) as Group).stringId
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    enum class Group(private val groupName: String, val stringId: Int?) : TestGroup {
        A_CONTROL("A_Control", null),
        B_REASSURE("B_Reassure", R.string.reg_reassure_copy);

        override fun getGroupName(): String = groupName
    }
}
