/*
 * Defines the global free trial experiment. Other experiments call shouldShowFreeTrials to decide
 * whether a device may join them.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.AccountUtils
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId
import com.evernote.util.Global

class FreeTrialGlobalExperiment : ExperimentTest<FreeTrialGlobalExperiment.FreeTrialGlobalGroup>(
    TestId.FREE_TRIALS_GLOBAL,
    FreeTrialGlobalExperiment.FreeTrialGlobalGroup::class.java
) {

    companion object {

        @JvmStatic
        fun shouldShowFreeTrials(): Boolean = TestGroups
            .getEnabledTestGroupNonNull(TestId.FREE_TRIALS_GLOBAL) === FreeTrialGlobalGroup.B_FREE_TRIAL
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // A device is included only if the current account is not paying and AccountUtils deems it
        // free trial eligible; if either check fails, the device is left out.
        if (!isPayingCurrentAccount() && AccountUtils.isFreeTrialEligible(Global.accountManager().account)) {
            return true
        }
        return false
    }

    override fun getDefaultGroup(): FreeTrialGlobalGroup {
        return FreeTrialGlobalGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean = false

    enum class FreeTrialGlobalGroup(private val groupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_FREE_TRIAL("B_Free_Trial");

        override fun getGroupName(): String = groupName
    }
}
