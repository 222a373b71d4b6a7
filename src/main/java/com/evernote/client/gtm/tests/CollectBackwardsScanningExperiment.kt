/*
 * Defines the backwards scanning experiment, whose groups wrap BackwardsScanGroup values and take
 * their names from them. Every device is included, control is the default, and its analytics event
 * is sent only once.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestId
import scanning.BackwardsScanGroup

class CollectBackwardsScanningExperiment : ExperimentTest<CollectBackwardsScanningExperiment.CollectBackwardsScanningGroup>(TestId.COLLECT_BACKWARDS_SCANNING_EXPERIMENT, CollectBackwardsScanningExperiment.CollectBackwardsScanningGroup::class.java) {
    override fun clearTestState(): Boolean {
        return false
    }

    override fun getDefaultGroup(): CollectBackwardsScanningGroup {
        return CollectBackwardsScanningGroup.A_CONTROL
    }

    override fun sendAnalyticsEventOnlyOnce(): Boolean = true

    override fun shouldIncludeDeviceInTest(): Boolean = true

    /**
     * getGroup exposes the wrapped BackwardsScanGroup so callers can use that type instead of this
     * enum.
     */
    enum class CollectBackwardsScanningGroup(private val group: BackwardsScanGroup) : TestGroup {
        A_CONTROL(BackwardsScanGroup.A_CONTROL),
        B_BACKWARDS_SCAN(BackwardsScanGroup.B_BACKWARDS_SCAN);

        override fun getGroupName(): String = group.groupName

        fun getGroup() = group
    }

    companion object {
    }
}
