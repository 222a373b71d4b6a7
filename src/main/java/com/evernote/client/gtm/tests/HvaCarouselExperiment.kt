/*
 * Defines the HvaCarousel experiment, which includes a device only when the HVA_CAROUSEL_ENABLED
 * preference is set and defaults to control.
 */
package com.evernote.client.gtm.tests

import com.evernote.AppPrefs
import com.evernote.client.gtm.TestId

class HvaCarouselExperiment : ExperimentTest<HvaCarouselExperiment.HvaCarouselGroup>(TestId.HVA_CAROUSEL, HvaCarouselExperiment.HvaCarouselGroup::class.java) {
    override fun clearTestState(): Boolean {
        // Clearing state resets the HVA_CAROUSEL preference and returns true, unlike the
        // experiments here that return false.
        AppPrefs.HVA_CAROUSEL.reset()
        return true
    }

    override fun getDefaultGroup(): HvaCarouselGroup = HvaCarouselGroup.A_CONTROL

    override fun shouldIncludeDeviceInTest(): Boolean {
        return AppPrefs.HVA_CAROUSEL_ENABLED.get()
    }

    enum class HvaCarouselGroup constructor(private val group: String) : TestGroup {

        A_CONTROL("A_Control"),
        B_HVA_CAROUSEL("B_HvaCarousel");

        override fun getGroupName(): String = group
    }

    companion object {
    }
}
