/*
 * Defines a two-group experiment. showPremiumEducation compares the device's group, taken through
 * TestGroups and cached there until init runs, with B_ShowEducation. The group comes from the
 * test-settings override when it names a group, else A_Control. Without an override the upgrade
 * confirmation is kept.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

/**
 * After an upgrade on the web page, group B shows the premium education instead of the upgrade
 * confirmation.
 */
class PremiumEducationPostConversionTest : ExperimentTest<PremiumEducationPostConversionTest.Group>(TestId.PREMIUM_EDUCATION_POST_CONVERSION, PremiumEducationPostConversionTest.Group::class.java) {

    companion object {
        @JvmStatic
        fun showPremiumEducation(): Boolean =
            TestGroups.getEnabledTestGroupNonNull(TestId.PREMIUM_EDUCATION_POST_CONVERSION) == Group.B_SHOW_EDUCATION
    }

    override fun getDefaultGroup(): Group = Group.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * An override must equal one of these names exactly. For example, "B_ShowEducation" selects B,
     * while any other text falls back to A_Control.
     */
    enum class Group(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_SHOW_EDUCATION("B_ShowEducation");

        override fun getGroupName(): String = groupName
    }
}
