/*
 * Defines the billing presentation experiment with three groups: control, monthly only, and annual
 * plus monthly. A device is included only when the global free trial experiment has it in its free
 * trial group, so that experiment decides eligibility here. Each static helper compares the
 * enabled group with one group and is exposed to Java callers as a static method.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class BillingPresentationExperiment : ExperimentTest<BillingPresentationExperiment.BillingPresentationGroup>(TestId.BILLING_PRESENTATION, BillingPresentationExperiment.BillingPresentationGroup::class.java) {

    companion object {
        @JvmStatic
        fun showAnnualAndMonthly(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.BILLING_PRESENTATION) == BillingPresentationGroup.C_ANNUAL_MONTHLY

        @JvmStatic
        fun showMonthly(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.BILLING_PRESENTATION) == BillingPresentationGroup.B_MONTHLY_ONLY
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return FreeTrialGlobalExperiment.shouldShowFreeTrials()
    }

    override fun getDefaultGroup(): BillingPresentationGroup {
        return BillingPresentationGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean = false

    enum class BillingPresentationGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_MONTHLY_ONLY("B_Monthly_Only"),
        C_ANNUAL_MONTHLY("C_Annual_And_Monthly");

        override fun getGroupName(): String = groupName
    }
}
