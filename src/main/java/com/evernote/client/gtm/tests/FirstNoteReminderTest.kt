/*
 * Defines a two-group experiment, and showMessage reads this device's group through TestGroups,
 * which caches it until init runs. The group is the test-settings override when that override
 * names a group exactly, otherwise A_Control. So showMessage is true only when the override is
 * "B_ShowMessage".
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class FirstNoteReminderTest : ExperimentTest<FirstNoteReminderTest.FirstNoteReminderGroup>(TestId.FIRST_NOTE_REMINDER, FirstNoteReminderTest.FirstNoteReminderGroup::class.java) {

    companion object {
        @JvmStatic
        fun showMessage(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.FIRST_NOTE_REMINDER) == FirstNoteReminderGroup.B_SHOW_MESSAGE
    }

    override fun getDefaultGroup(): FirstNoteReminderGroup = FirstNoteReminderGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    enum class FirstNoteReminderGroup(private val groupName: String) : TestGroup {
        /**
         * Overrides are matched against these names exactly; an unknown name falls back to
         * A_Control.
         */
        A_CONTROL("A_Control"),
        B_SHOW_MESSAGE("B_ShowMessage");

        override fun getGroupName(): String = groupName
    }
}
