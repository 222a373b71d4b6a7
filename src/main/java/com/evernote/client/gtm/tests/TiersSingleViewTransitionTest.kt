/*
 * Declares the TIERS_SINGLE_VIEW_TRANSITION experiment with two groups, A_CONTROL as the default
 * and B_TRANSITION. doTransitionAnimation compares the enabled group from TestGroups with
 * B_TRANSITION, so only that group gets the animation.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class TiersSingleViewTransitionTest : ExperimentTest<TiersSingleViewTransitionTest.TiersSingleViewTransitionGroup>(TestId.TIERS_SINGLE_VIEW_TRANSITION, TiersSingleViewTransitionTest.TiersSingleViewTransitionGroup::class.java) {

    companion object {
        @JvmStatic
        fun doTransitionAnimation(): Boolean =
            TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_SINGLE_VIEW_TRANSITION) == TiersSingleViewTransitionGroup.B_TRANSITION
    }

    override fun getDefaultGroup(): TiersSingleViewTransitionGroup = TiersSingleViewTransitionGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroupName returns the constructor string, for example "B_Transition".
     */
    enum class TiersSingleViewTransitionGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_TRANSITION("B_Transition");

        override fun getGroupName(): String = groupName
    }
}
