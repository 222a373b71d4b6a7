/*
 * Legacy android.preference Preference that always inflates the redesign_preference layout.
 */
package com.obnevio.preference

import android.content.Context
import android.preference.Preference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnevio.lightnote.R

class RedesignPreference @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defstyle: Int = 0,
) : Preference(context, attributeSet, defstyle) {
    override fun onCreateView(parent: ViewGroup?): View {
        // This is set before super.onCreateView, which inflates the current layout resource, so
        // the custom layout replaces the default one.
        setLayoutResource(R.layout.redesign_preference)
        return super.onCreateView(parent)
    }
}
