package com.evernote.constants

/**
 * Addresses of the service's own pages that the app recognizes in links.
 */
object AppUrls {
    /** The page a sign-up e-mail's verification link opens. */
    @JvmField
    val EMAIL_VERIFICATION_URL: String = AppConstants.SERVICE_URL + "/EmailVerification.action"
}
