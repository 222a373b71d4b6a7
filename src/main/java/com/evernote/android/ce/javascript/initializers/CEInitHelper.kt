package com.evernote.android.ce.javascript.initializers

import com.google.gson.Gson

/**
 * Makes the script that hands the setup to the common editor page.
 */
object CEInitHelper {
    @JvmStatic
    fun getCEInitScript(setup: CommonEditorSetup): String = "window.commonEditorSetup = ${Gson().toJson(setup)};"
}
