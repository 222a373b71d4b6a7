/*
 * Declares the QUOTA_CHOICE_SCREEN experiment with two groups, A_CONTROL as the default and
 * B_CHOICE_SCREEN. showChoiceScreen asks TestGroups for the enabled group and compares it with
 * B_CHOICE_SCREEN, so it is true only for that group and false for the control.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/** Whether a full quota offers a choice screen in place of the quota dialog. */
class QuotaChoiceScreenTest : ExperimentTest<QuotaChoiceScreenTest.QuotaChoiceScreenGroup>(TestId.QUOTA_CHOICE_SCREEN, QuotaChoiceScreenTest.QuotaChoiceScreenGroup::class.java) {

    companion object {
        @JvmStatic
        fun showChoiceScreen(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.QUOTA_CHOICE_SCREEN) == QuotaChoiceScreenGroup.B_CHOICE_SCREEN
    }

    override fun getDefaultGroup(): QuotaChoiceScreenGroup = QuotaChoiceScreenGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * Each group's name is its constructor string, so getGroupName gives "B_ChoiceScreen" for
     * B_CHOICE_SCREEN.
     */
    enum class QuotaChoiceScreenGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        override fun getGroupName(): String = groupName
    }
}
