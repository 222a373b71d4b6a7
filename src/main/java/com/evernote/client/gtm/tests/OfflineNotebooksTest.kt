/*
 * Defines a two-group experiment. isShowOnCreateDialog looks up the device's group through
 * TestGroups, which caches it after the first lookup until init clears it. With no override in the
 * test settings the group is A_Control, so the offer appears only when "B_ShowOnCreateDialog" was
 * chosen there.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/** Whether the new-notebook dialog offers to make the notebook offline. */
class OfflineNotebooksTest : ExperimentTest<OfflineNotebooksTest.OfflineNotebooksGroup>(TestId.OFFLINE_NOTEBOOKS, OfflineNotebooksTest.OfflineNotebooksGroup::class.java) {

    companion object {
        @JvmStatic
        fun isShowOnCreateDialog(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.OFFLINE_NOTEBOOKS) == OfflineNotebooksGroup.B_SHOW_ON_CREATE_DIALOG
    }

    override fun getDefaultGroup(): OfflineNotebooksGroup = OfflineNotebooksGroup.A_CONTROL

    /**
     * Nothing is stored for this experiment, so there is no state to clear.
     */
    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * These names are what an override must match; an unmatched override counts as A_Control.
     */
    enum class OfflineNotebooksGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_SHOW_ON_CREATE_DIALOG("B_ShowOnCreateDialog");

        override fun getGroupName(): String = groupName
    }
}
