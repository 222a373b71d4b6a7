/*
 * Defines the free trial placement experiment, whose four non-control groups cross two choices:
 * whether the trial shows after FLE or first, and whether continuing with Basic is offered. Only
 * devices in the global free trial group are included. Each static helper fetches the enabled
 * group and checks it against the groups for one choice, so each non-control group is true for
 * exactly one of the two placement helpers. Control is false for every helper except isControl.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class FreeTrialPlacementWithBasicExperiment :
    ExperimentTest<FreeTrialPlacementWithBasicExperiment.FreeTrialPlacementWithBasicGroup>(
        TestId.FREE_TRIALS_WITH_BASIC,
        FreeTrialPlacementWithBasicExperiment.FreeTrialPlacementWithBasicGroup::class.java
    ) {

    companion object {
        @JvmStatic
        fun showFreeTrialAfterFle(): Boolean {
            val freeTrialPlacementWithBasicGroup: TestGroup = TestGroups.getEnabledTestGroupNonNull(TestId.FREE_TRIALS_WITH_BASIC)
            // B and C show the trial after FLE, whether or not Basic is offered.
            return freeTrialPlacementWithBasicGroup === FreeTrialPlacementWithBasicGroup.B_FLE_FT_NO_BASIC ||
                freeTrialPlacementWithBasicGroup === FreeTrialPlacementWithBasicGroup.C_FLE_FT_BASIC
        }

        @JvmStatic
        fun showFreeTrialBeforeFle(): Boolean {
            val freeTrialPlacementWithBasicGroup: TestGroup = TestGroups.getEnabledTestGroupNonNull(TestId.FREE_TRIALS_WITH_BASIC)
            // D and E show the trial first, whether or not Basic is offered.
            return freeTrialPlacementWithBasicGroup === FreeTrialPlacementWithBasicGroup.D_FT_FIRST_NO_BASIC ||
                freeTrialPlacementWithBasicGroup === FreeTrialPlacementWithBasicGroup.E_FT_FIRST_BASIC
        }

        @JvmStatic
        fun isControl(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.FREE_TRIALS_WITH_BASIC) === FreeTrialPlacementWithBasicGroup.A_CONTROL

        @JvmStatic
        fun showContinueWithBasic(): Boolean {
            val freeTrialPlacementWithBasicGroup: TestGroup = TestGroups.getEnabledTestGroupNonNull(TestId.FREE_TRIALS_WITH_BASIC)
            // Only C and E offer Basic: for example, D gives true for showFreeTrialBeforeFle but
            // false here.
            return freeTrialPlacementWithBasicGroup === FreeTrialPlacementWithBasicGroup.C_FLE_FT_BASIC ||
                freeTrialPlacementWithBasicGroup === FreeTrialPlacementWithBasicGroup.E_FT_FIRST_BASIC
        }
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return FreeTrialGlobalExperiment.shouldShowFreeTrials()
    }

    override fun getDefaultGroup(): FreeTrialPlacementWithBasicGroup {
        return FreeTrialPlacementWithBasicGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean = false

    enum class FreeTrialPlacementWithBasicGroup(private val groupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_FLE_FT_NO_BASIC("B_FLE_FT_NoBasic"),
        C_FLE_FT_BASIC("C_FLE_FT_Basic"),
        D_FT_FIRST_NO_BASIC("D_FTFirst_NoBasic"),
        E_FT_FIRST_BASIC("E_FTFirst_Basic");

        override fun getGroupName(): String = groupName
    }
}
