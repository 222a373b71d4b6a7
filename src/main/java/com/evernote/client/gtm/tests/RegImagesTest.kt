/*
 * Declares the REG_IMAGES experiment with groups A_CONTROL, the default, and B_IMAGES.
 * isControlGroup compares the enabled group from TestGroups with A_CONTROL, so it is false only
 * for B_IMAGES.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/** The landing header's images: the control group keeps them centred. */
class RegImagesTest : ExperimentTest<RegImagesTest.Group>(TestId.REG_IMAGES, Group::class.java) {

    companion object {
        @JvmStatic
        fun isControlGroup(): Boolean = TestGroups.getEnabledTestGroupNonNull(TestId.REG_IMAGES) == Group.A_CONTROL
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroupName returns the constructor string, for example "B_Images".
     */
    enum class Group(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_IMAGES("B_Images");

        override fun getGroupName(): String = groupName
    }
}
