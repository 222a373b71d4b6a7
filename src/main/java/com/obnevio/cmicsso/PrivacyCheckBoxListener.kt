/*
 * Copies the checkbox's ticked state into the shared privacy agreement state on each click.
 */
package com.obnevio.cmicsso

import android.view.View
import android.widget.CheckBox
import com.obnevio.privacy.PrivacyManager

internal class PrivacyCheckBoxListener(private val checkBox: CheckBox) : View.OnClickListener {
    override fun onClick(v: View) {
        PrivacyManager.agreeState.value = checkBox.isChecked
    }
}
