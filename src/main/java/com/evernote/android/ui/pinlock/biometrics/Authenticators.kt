package com.evernote.android.ui.pinlock.biometrics

/**
 * The device's ways to authenticate with biometrics.
 */
object Authenticators {
    /**
     * One platform API for biometrics, with its crypto object [C] and cancellation signal [S].
     */
    interface Backend<C, S>
}
