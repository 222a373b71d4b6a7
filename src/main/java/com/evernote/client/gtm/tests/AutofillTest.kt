/*
 * Defines the autofill experiment: only devices at API level O or higher are included, control is
 * the default group, and isAutofillEnabled is true only when the enabled group is B_AUTOFILL.
 */
package com.evernote.client.gtm.tests

import android.os.Build
import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class AutofillTest : ExperimentTest<AutofillTest.AutofillGroup>(TestId.AUTOFILL_EXPERIMENT, AutofillTest.AutofillGroup::class.java) {

    companion object {
        fun supportsAutofill(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        /**
         * Uses equality on enum constants, so any group other than B_AUTOFILL, including control,
         * reads as disabled.
         */
        fun isAutofillEnabled(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.AUTOFILL_EXPERIMENT) == AutofillGroup.B_AUTOFILL
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return supportsAutofill()
    }

    override fun getDefaultGroup(): AutofillGroup {
        return AutofillGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean = false

    enum class AutofillGroup(private val groupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_AUTOFILL("B_Autofill");

        override fun getGroupName(): String = groupName
    }
}
