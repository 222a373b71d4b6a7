package com.evernote.constants;

import androidx.annotation.Nullable;


/**
 * The addresses of the legal pages on a marketing site.
 */
public class UrlUtils {

    /** The terms of service under the site's address, or the service's own when none is given. */
    public static String getTermsOfServiceUrl(@Nullable String siteUrl) {
        return page(siteUrl, "legal/tos.php");
    }

    public static String getPrivacyPolicyUrl(@Nullable String siteUrl) {
        return page(siteUrl, "legal/privacy.php");
    }

    private static String page(@Nullable String siteUrl, String path) {
        String base = siteUrl == null || siteUrl.isEmpty() ? AppConstants.SERVICE_URL : siteUrl;
        return (base.endsWith("/") ? base : base + "/") + path;
    }
}
