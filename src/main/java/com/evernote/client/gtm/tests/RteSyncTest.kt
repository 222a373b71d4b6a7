/*
 * Defines the RTE sync v2 test, which includes every device and defaults to B_RTESYNC_2 rather
 * than control.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestId

class RteSyncTest : ExperimentTest<RteSyncTest.RteSyncGroup>(TestId.RTE_SYNC_V2, RteSyncTest.RteSyncGroup::class.java) {

    override fun getDefaultGroup(): RteSyncGroup {
        return RteSyncGroup.B_RTESYNC_2
    }

    override fun clearTestState(): Boolean {
        // Returns true even though nothing is reset here.
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class RteSyncGroup(private val testGroupName: String) :
        TestGroup {
        A_CONTROL("A_Control"),
        B_RTESYNC_2("B_RteSync_2");

        override fun getGroupName(): String {
            return testGroupName
        }
    }

    companion object {
    }
}
