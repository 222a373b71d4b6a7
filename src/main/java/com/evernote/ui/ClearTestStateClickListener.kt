package com.evernote.ui

import android.preference.Preference
import com.evernote.client.gtm.tests.ExperimentTest

/**
 * The test settings' "Clear test state data" row of one experiment: clears the state it stored.
 */
class ClearTestStateClickListener(private val test: ExperimentTest<*>) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference): Boolean {
        test.clearTestState()
        return true
    }
}
