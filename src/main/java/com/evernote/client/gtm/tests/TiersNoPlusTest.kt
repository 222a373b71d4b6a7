/*
 * Declares the TIERS_NO_PLUS experiment with A_CONTROL as default and B_NO_PLUS. disablePlusTier
 * is true only when TestGroups reports B_NO_PLUS as the enabled group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class TiersNoPlusTest : ExperimentTest<TiersNoPlusTest.TiersNoPlusGroup>(TestId.TIERS_NO_PLUS, TiersNoPlusTest.TiersNoPlusGroup::class.java) {

    companion object {
        @JvmStatic
        fun disablePlusTier(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_NO_PLUS) == TiersNoPlusGroup.B_NO_PLUS
    }

    override fun getDefaultGroup(): TiersNoPlusGroup = TiersNoPlusGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroupName returns the constructor string, for example "B_NoPlus".
     */
    enum class TiersNoPlusGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NO_PLUS("B_NoPlus");

        override fun getGroupName(): String = groupName
    }
}
