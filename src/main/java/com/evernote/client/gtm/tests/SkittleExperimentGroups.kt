/*
 * Defines the Skittle experiment groups test, which includes every device and defaults to
 * A_SKITTLE_FLE; there is no control group, and B_SKITTLE_INTERACTION is the only other group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.gtm.TestId

class SkittleExperimentGroups : ExperimentTest<SkittleExperimentGroups.SkittleExperimentGroup>(TestId.SKITTLE_EXPERIMENT_GROUPS, SkittleExperimentGroups.SkittleExperimentGroup::class.java) {

    override fun getDefaultGroup(): SkittleExperimentGroup {
        return SkittleExperimentGroup.A_SKITTLE_FLE
    }

    override fun clearTestState(): Boolean = false

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class SkittleExperimentGroup constructor(private val group: String) : TestGroup {

        A_SKITTLE_FLE("A_SkittleFle"),
        B_SKITTLE_INTERACTION("B_SkittleInteraction");

        override fun getGroupName(): String = group
    }

    companion object {

    }
}
