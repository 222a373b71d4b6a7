/*
 * Defines the formatting bar experiment, which includes every device, defaults to control and
 * offers one new formatting bar group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class FormattingBarExperiment : ExperimentTest<FormattingBarExperiment.FormattingBarGroup>(TestId.FORMATTING_BAR_EXPERIMENT, FormattingBarExperiment.FormattingBarGroup::class.java) {

    companion object {
        /**
         * Identity comparison is enough for enum constants; true only for B_NEW_FORMATTING_BAR,
         * false for control.
         */
        fun isNewFormattingBar(): Boolean = TestGroups
            .getEnabledTestGroupNonNull(TestId.FORMATTING_BAR_EXPERIMENT) === FormattingBarGroup.B_NEW_FORMATTING_BAR
    }

    override fun getDefaultGroup(): FormattingBarGroup {
        return FormattingBarGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class FormattingBarGroup(private val groupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_NEW_FORMATTING_BAR("B_NewFormattingBar");

        override fun getGroupName(): String = groupName
    }
}
