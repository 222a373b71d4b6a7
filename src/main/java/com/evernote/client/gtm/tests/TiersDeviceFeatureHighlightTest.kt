/*
 * Declares the TIERS_DEVICE_FEATURE_HIGHLIGHT experiment with two groups, A_CONTROL as the default
 * and B_DEVICE_FEATURE_HIGHLIGHT. showDeviceFeatureHighlight compares the enabled group from
 * TestGroups with B_DEVICE_FEATURE_HIGHLIGHT, so it is true only for that group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestGroups
import com.evernote.client.gtm.TestId

class TiersDeviceFeatureHighlightTest : ExperimentTest<TiersDeviceFeatureHighlightTest.TiersDeviceFeatureHighlightGroup>(TestId.TIERS_DEVICE_FEATURE_HIGHLIGHT, TiersDeviceFeatureHighlightTest.TiersDeviceFeatureHighlightGroup::class.java) {

    companion object {
        @JvmStatic
        fun showDeviceFeatureHighlight(): Boolean =
            TestGroups.getEnabledTestGroupNonNull(TestId.TIERS_DEVICE_FEATURE_HIGHLIGHT) == TiersDeviceFeatureHighlightGroup.B_DEVICE_FEATURE_HIGHLIGHT
    }

    override fun getDefaultGroup(): TiersDeviceFeatureHighlightGroup = TiersDeviceFeatureHighlightGroup.A_CONTROL

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroupName returns the constructor string, so B_DEVICE_FEATURE_HIGHLIGHT is named
     * "B_DeviceFeatureHighlight".
     */
    enum class TiersDeviceFeatureHighlightGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_DEVICE_FEATURE_HIGHLIGHT("B_DeviceFeatureHighlight");

        override fun getGroupName(): String = groupName
    }
}
