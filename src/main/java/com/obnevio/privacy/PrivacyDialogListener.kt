package com.obnevio.privacy

/** Told the user's answer in the privacy dialog. */
interface PrivacyDialogListener {
    fun onAgreed()
    fun onDisagreed()
}
