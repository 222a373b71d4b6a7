package com.evernote.constants

/**
 * Addresses of the legal pages on the product's web site, under the site address in use.
 */
object ServiceURLs {
    @JvmStatic
    fun getTermsOfServiceUrl(siteUrl: String?): String = "${siteUrl.orEmpty().trimEnd('/')}/legal/terms-of-service"

    @JvmStatic
    fun getLegalPrivacyPolicyUrl(siteUrl: String?): String = "${siteUrl.orEmpty().trimEnd('/')}/legal/privacy"
}
