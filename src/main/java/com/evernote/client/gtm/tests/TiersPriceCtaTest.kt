/*
 * Declares the TIERS_PRICE_CTA experiment with three groups, A_CONTROL by default. Each companion
 * check compares the enabled group from TestGroups with one group, so at most one of
 * showPerMonthCta and showMonthlyBilledAnnuallyCta is true, and both are false for the control.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class TiersPriceCtaTest : ExperimentTest<TiersPriceCtaTest.TiersPriceCtaGroup>(TestId.TIERS_PRICE_CTA, TiersPriceCtaTest.TiersPriceCtaGroup::class.java) {

    companion object {
        @JvmStatic
        fun showPerMonthCta(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_PRICE_CTA) == TiersPriceCtaGroup.B_PER_MONTH

        @JvmStatic
        fun showMonthlyBilledAnnuallyCta(): Boolean =
            TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_PRICE_CTA) == TiersPriceCtaGroup.C_MONTHLY_BILLED_ANNUALLY
    }

    override fun getDefaultGroup(): TiersPriceCtaGroup = TiersPriceCtaGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroupName returns the constructor string, for example "C_MonthlyBilledAnnually".
     */
    enum class TiersPriceCtaGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_PER_MONTH("B_PerMonth"),
        C_MONTHLY_BILLED_ANNUALLY("C_MonthlyBilledAnnually");

        override fun getGroupName(): String = groupName
    }
}
