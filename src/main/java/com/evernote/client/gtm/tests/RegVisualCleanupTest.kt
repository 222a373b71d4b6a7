/*
 * Declares the REG_VISUAL_CLEANUP experiment with A_CONTROL as default and B_VISUAL_CLEANUP.
 * showVisualChange is true only when TestGroups reports B_VISUAL_CLEANUP as enabled, so the
 * control group keeps the earlier look.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/** The sign-in screens' cleaned-up look (white header, green links) against the original one. */
class RegVisualCleanupTest : ExperimentTest<RegVisualCleanupTest.Group>(TestId.REG_VISUAL_CLEANUP, Group::class.java) {

    companion object {
        @JvmStatic
        fun showVisualChange(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.REG_VISUAL_CLEANUP) == Group.B_VISUAL_CLEANUP
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * Each group's name is its constructor string, for example "B_Visual_Cleanup".
     */
    enum class Group(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_VISUAL_CLEANUP("B_Visual_Cleanup");

        override fun getGroupName(): String = groupName
    }
}
