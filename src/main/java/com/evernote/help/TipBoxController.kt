package com.evernote.help

import android.content.Context

/** The tip boxes of features: a feature the user has used gets no tip about it any more. */
object TipBoxController {

    @JvmStatic
    fun onFeatureUsed(context: Context, featureKey: String) = HelpPreferences.markSeen(context, featureKey)
}
