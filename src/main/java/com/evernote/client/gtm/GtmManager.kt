package com.evernote.client.gtm

/** The experiments' state: refreshed at start, and whether an experiment is on for this device. */
class GtmManager private constructor() {

    fun refresh(isUpgrade: Boolean) {
        TestGroups.init()
    }

    /** On when the device is in an experiment's group other than its default one. */
    fun isEnabled(testId: TestId): Boolean {
        val test = testId.baseTest ?: return false
        return TestGroups.getEnabledTestGroupNonNull(testId) != test.getDefaultGroup()
    }

    companion object {
        private val INSTANCE = GtmManager()

        @JvmStatic
        fun getInstance(): GtmManager = INSTANCE
    }
}
