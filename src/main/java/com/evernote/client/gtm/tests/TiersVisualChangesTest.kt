/*
 * Declares the TIERS_VISUAL_CHANGES experiment with three groups, A_CONTROL by default.
 * showUpsellsClean and showUpsellsNoTracks each compare the enabled group from TestGroups with one
 * group, so at most one of them is true, and both are false for the control.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class TiersVisualChangesTest : ExperimentTest<TiersVisualChangesTest.TiersVisualChangesGroup>(TestId.TIERS_VISUAL_CHANGES, TiersVisualChangesTest.TiersVisualChangesGroup::class.java) {

    companion object {
        @JvmStatic
        fun showUpsellsClean(): Boolean =
            TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_VISUAL_CHANGES) == TiersVisualChangesGroup.B_UPSELLS_CLEAN

        @JvmStatic
        fun showUpsellsNoTracks(): Boolean =
            TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_VISUAL_CHANGES) == TiersVisualChangesGroup.C_UPSELLS_NO_TRACKS
    }

    override fun getDefaultGroup(): TiersVisualChangesGroup = TiersVisualChangesGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroupName returns the constructor string, for example "C_UpsellsNoTracks".
     */
    enum class TiersVisualChangesGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_UPSELLS_CLEAN("B_UpsellsClean"),
        C_UPSELLS_NO_TRACKS("C_UpsellsNoTracks");

        override fun getGroupName(): String = groupName
    }
}
