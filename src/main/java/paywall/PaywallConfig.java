package paywall;

import android.text.TextUtils;

import com.evernote.client.tracker.AnalyticsTracker;

import org.json.JSONException;
import org.json.JSONObject;

import app.remoteconfig.ConfigManager;

/**
 * Discount paywalls from the remote config. Each paywall_discount_* key holds a JSON object with
 * the text that the paywall shows ("text") and the offer code that it passes on and tracks
 * ("code"); a missing key or field gives null, and callers fall back to their own.
 */
public final class PaywallConfig {
    private PaywallConfig() {
    }

    public static String getText(String key) {
        return field(key, "text");
    }

    public static String getCode(String key) {
        return field(key, "code");
    }

    private static String field(String key, String name) {
        String value = ConfigManager.getInstance().getValue(key, "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONObject(value).optString(name, null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A visit of the settings, where the paywalls' offers are listed. */
    public static void trackVisit() {
        AnalyticsTracker.trackEvent("paywall", "visit", "settings", null);
    }
}
