package com.evernote.client.gtm

import com.evernote.client.gtm.tests.TestGroup

/** The group this device is in for each experiment, worked out once until init() is called again. */
object TestGroups {
    private val groups = HashMap<TestId, TestGroup>()

    /** Forgets the groups worked out, so overrides changed since are taken up. */
    @JvmStatic
    @Synchronized
    fun init() {
        groups.clear()
    }

    @JvmStatic
    @Synchronized
    fun getEnabledTestGroupNonNull(testId: TestId): TestGroup =
        groups.getOrPut(testId) { checkNotNull(testId.baseTest) { "no experiment $testId" }.getEnabledTestGroup(true) as TestGroup }
}
