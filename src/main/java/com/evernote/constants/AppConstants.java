package com.evernote.constants;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.util.DeviceUtils;

import java.util.Locale;

/**
 * The app's fixed web addresses and build facts: the service, the hosts trusted to open in its
 * web view, and the pages it treats specially there.
 */
public class AppConstants {
    public static final String SERVICE_URL = "https://notes.example";
    /** The referral code sent with sign-ups from this build. */
    public static final String REFERRAL_CODE = "android";
    /** The store this build is published in. */
    public static final String BUILD_STORE = "none";

    private static final String[] TRUSTED_DOMAINS = {"notes.example", "notes-app.example", "notes-cn.example"};

    public static boolean isTrustedHost(@Nullable String host) {
        if (host == null) {
            return false;
        }
        String lower = host.toLowerCase(Locale.US);
        for (String domain : TRUSTED_DOMAINS) {
            if (lower.equals(domain) || lower.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /** The page explaining two-step verification. */
    public static boolean isTwoFactorHelpUrl(@Nullable String url) {
        return url != null && url.contains("/TwoStepHelp.action");
    }

    /** A page that buys an upgrade. */
    public static boolean isUpgradeUrl(@Nullable String url) {
        return url != null && (url.contains("/Checkout.action") || url.contains("/Upgrade.action"));
    }

    /** The web page layout for this screen. */
    public static String getLayout() {
        return DeviceUtils.isTablet() ? "tablet" : "phone";
    }

    /** The service page giving the prices of the products, in the user's language. */
    public static String getWebPriceUrl(@Nullable String locale, String[] productIds, @Nullable String skuToken) {
        Uri.Builder builder = Uri.parse(SERVICE_URL + "/GetPrices.action").buildUpon()
                .appendQueryParameter("locale", locale != null ? locale : Locale.getDefault().toString())
                .appendQueryParameter("products", TextUtils.join(",", productIds));
        if (skuToken != null) {
            builder.appendQueryParameter("token", skuToken);
        }
        return builder.build().toString();
    }
}
