/*
 * Defines the no maybe later experiment, which includes a device only when
 * FirstNoteReminderTest.showMessage returns true; control is the default group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestId

class NoMaybeLaterExperiment : ExperimentTest<NoMaybeLaterExperiment.NoMaybeLaterGroup>(TestId.NO_MAYBE_LATER_EXPERIMENT, NoMaybeLaterExperiment.NoMaybeLaterGroup::class.java) {

    override fun shouldIncludeDeviceInTest(): Boolean = FirstNoteReminderTest.showMessage()

    override fun getDefaultGroup(): NoMaybeLaterGroup = NoMaybeLaterGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    enum class NoMaybeLaterGroup constructor(private val groupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_NO_MAYBE_LATER("B_NoMaybeLater");

        override fun getGroupName(): String = groupName
    }

    companion object {
    }
}
