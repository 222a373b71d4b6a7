/*
 * Declares an account's billing operations as abstract methods, with the instance coming from
 * create, and adds static helpers shared by all accounts. invokeService binds the app store's
 * billing service and keeps the connected service and its connection in static fields. A client
 * can therefore keep the binding open until unbindFromGoogleBillingService drops it.
 * getIAPBillingType uses one such binding to learn whether billing is available. The price lookup
 * turns the service's SKU detail strings into Price objects, and the SKU helpers convert between
 * internal SKUs and web item codes by a fixed prefix.
 */
package com.evernote.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.evernote.billing.prices.Price;
import com.evernote.client.Account;
import com.evernote.constants.AppConstants;
import com.evernote.client.SyncService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.log.AppLogger;
import app.note.ServiceLevel;
import billing.InAppBillingService;
import io.reactivex.Single;
import provider.BillingProvider;
import provider.BillingProviderException;
import provider.BillingType;

/**
 * An account's purchases of a tier: which store takes them, the SKUs and their prices, and the
 * purchase that still has to reach the app's server. The static part talks to the app store's
 * billing service.
 */
public abstract class BillingUtil {

    private static final AppLogger LOG = AppLogger.forClass(BillingUtil.class);

    /**
     * Both expirations are one day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    protected static final long WEB_SKU_PRICE_EXPIRATION = 24 * 60 * 60 * 1000L;
    protected static final long SKU_MAPPING_EXPIRATION = 24 * 60 * 60 * 1000L;
    private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * Put in front of an internal SKU to form a web item code and stripped to get it back; for
     * example, premium becomes android_premium.
     */
    private static final String WEB_ITEM_PREFIX = "android_";

    static final int sGooglePlayApiVersion = 3;
    /** Null until the billing service was tried once. */
    protected static volatile IAP_Billing sIapBillingType;

    /** The billing service that a client kept bound, and its connection, until unbindFromGoogleBillingService. */
    protected static volatile InAppBillingService sService;
    private static ServiceConnection sKeptConnection;

    public static BillingUtil create(Account account) {
        return new BillingUtilImpl(account);
    }

    public static boolean isAmazon() {
        return "amazon".equals(AppConstants.BUILD_STORE);
    }

    /**
     * A null SKU counts as not a plus SKU instead of throwing.
     */
    public static boolean isPlusSku(String internalSku) {
        return internalSku != null && internalSku.startsWith("plus");
    }

    public static String getWebBillingItemCode(String internalSku) {
        return WEB_ITEM_PREFIX + internalSku;
    }

    public static String getInternalSkuFromWebBillingItemCode(String itemCode) {
        // A code without the prefix, or null, comes back unchanged, so values that are already
        // internal pass through as they are.
        return itemCode != null && itemCode.startsWith(WEB_ITEM_PREFIX) ? itemCode.substring(WEB_ITEM_PREFIX.length()) : itemCode;
    }

    public static String getAnalyticsEventForInternalSku(String internalSku) {
        return "purchased_" + internalSku;
    }

    /** A test mapping in which every internal SKU stands for the overriding test SKU. */
    public static String getPremiumTestSkuJson(String skuOverride) throws org.json.JSONException {
        // Each internal SKU maps to the override and the SKU joined by a dot: with override test
        // and SKU s, the entry is s → test.s.
        JSONObject json = new JSONObject();
        for (String internalSku : InternalSKUs.ALL_SKUS) {
            json.put(internalSku, skuOverride + "." + internalSku);
        }
        return json.toString();
    }

    static int getPlayStoreApiVersion() {
        return sGooglePlayApiVersion;
    }

    /** Whether the app store's billing service answers on this device; found once, by binding to it. */
    protected static IAP_Billing getIAPBillingType() {
        // Availability is judged only by whether bindService accepted the intent, since the client
        // does nothing; the answer is cached for the life of the process, so a later change on the
        // device is not picked up.
        if (sIapBillingType == null) {
            Context context = com.evernote.Evernote.getAppContext();
            boolean bound = invokeService(context, true, true, service -> false);
            sIapBillingType = bound ? IAP_Billing.BILLING_AVAILABLE : IAP_Billing.BILLING_NOT_AVAILABLE;
        }
        return sIapBillingType;
    }

    /**
     * Binds the app store's billing service and hands it to the client. The service is unbound after
     * the client unless autoUnbind is off or the client keeps it; with wait set, a call off the main
     * thread waits up to ten seconds for the connection. Returns whether the service could be bound.
     */
    public static boolean invokeService(final Context context, final boolean autoUnbind, boolean wait, final BillingServiceClient client) {
        // Setting the package limits the bind to the store app's own billing service.
        Intent intent = new Intent(BILLING_SERVICE_ACTION).setPackage("com.android.vending");
        final CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                boolean keep = false;
                try {
                    // The service and this connection are stored before the client runs, so the
                    // client, and unbindFromGoogleBillingService, can reach them during the call.
                    sService = InAppBillingService.Stub.asInterface(binder);
                    sKeptConnection = this;
                    keep = client.invoke(sService);
                } finally {
                    // Done in finally, so a client that throws still releases a waiting caller
                    // and, with autoUnbind, still drops the binding.
                    connected.countDown();
                    if (autoUnbind && !keep) {
                        unbindFromGoogleBillingService(context);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            LOG.logError("invokeService - billing service refused the binding", e);
            bound = false;
        }
        // Connection callbacks arrive on the main thread, so waiting there could never succeed; a
        // main-thread caller therefore returns before the client has run.
        if (bound && wait && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                // The timeout outcome is not checked: after ten seconds without a connection the
                // method still returns true, because it reports only the result of the bind.
                connected.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so code further up the calling thread still sees
                // the interruption.
                Thread.currentThread().interrupt();
            }
        }
        return bound;
    }

    /**
     * Synchronized, so two unbinds cannot both pass the null check; clearing the field makes later
     * calls do nothing until another connection is stored.
     */
    protected static synchronized void unbindFromGoogleBillingService(Context context) {
        if (sKeptConnection != null) {
            context.unbindService(sKeptConnection);
            sKeptConnection = null;
        }
    }

    /** The store's prices of the given provider SKUs, keyed by provider SKU. */
    public static Map<String, Price> getProviderSkuToPriceMap(Context context, InAppBillingService service, String itemType, Set<String> providerSkus) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(providerSkus));
        // Asks only for the SKUs in the set; the answer holds a response code and a list of JSON
        // detail strings.
        Bundle answer = service.getSkuDetails(sGooglePlayApiVersion, context.getPackageName(), itemType, query);
        Map<String, Price> prices = new HashMap<>();
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        // Compares with the ordinal of RESULT_OK, so that enum's order must match the service's
        // numeric codes; any other code, or a missing list, gives an empty map rather than an
        // error.
        if (answer.getInt("RESPONSE_CODE") == Consts.ResponseCode.RESULT_OK.ordinal() && details != null) {
            for (String detail : details) {
                JSONObject json = new JSONObject(detail);
                // price_amount_micros is in millionths of the currency unit, so 4,990,000 means
                // 4.99; missing fields give an empty string, 0 and a null currency, while a
                // malformed detail string throws out of the method.
                prices.put(json.getString("productId"), new Price(json.getString("productId"), json.optString("price"),
                        json.optLong("price_amount_micros"), json.optString("price_currency_code", null)));
            }
        }
        return prices;
    }

    /** The purchase flow of the account's billing provider for a screen, or null when there is none. */
    @Nullable
    public static BillingFragmentInterface getBillingFragment(Activity activity, Bundle savedInstanceState, Account account, String offerCode) {
        try {
            // A provider that cannot be chosen is logged and returned as null, just like having no
            // provider, so callers handle a single case.
            BillingProvider provider = account.getBillingUtil().getBillingProvider();
            return provider == null ? null : provider.createBillingFragment(activity, savedInstanceState, offerCode);
        } catch (BillingProviderException e) {
            LOG.logError("getBillingFragment - no billing provider", e);
            return null;
        }
    }

    /** A business was set up through the web store: its notebooks come with the next sync. */
    public static void startActivityOnBusinessSetupSuccess(Activity activity) {
        SyncService.requestSync(activity, new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "business setup complete");
    }

    /**
     * The per-account operations from here on are carried out by the BillingUtilImpl that create
     * returns.
     */
    public abstract boolean alreadyPurchasedToday(Context context);
    public abstract void checkForIncompleteGooglePurchase(Context ctx, PurchaseCompletedCallback callback);
    public abstract void clearInternalSkuToWebPriceExpiration();
    public abstract void fallBacktoWebBilling();
    public abstract Map<String, String> fetchEvernoteSkuMapping();
    public abstract Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService service);
    public abstract void fetchSkuPrices(@Nullable BillingType providerType);
    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();
    public abstract android.content.Intent generateTierUpgradeConfirmationIntent(Context context, String sku, String offerCode);
    public abstract BillingHelper getBillingHelper();
    public abstract BillingPreference getBillingPref();
    public abstract BillingProvider getBillingProvider() throws BillingProviderException;
    public abstract String getBillingProviderSku(String skuInternal);
    public abstract BillingType getBillingProviderType(Context context, BillingType... filters);
    public abstract String getInternalSku(String skuProvider);
    public abstract Map<String, Price> getInternalSkuToWebPriceMap();
    public abstract String getSkuPrice(@Nullable String skuInternal);
    public abstract Map<String, Price> getSkuToPriceMap();
    public abstract android.content.Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String offerCode);
    public abstract boolean isBillingProviderInitialized();
    public abstract boolean isBillingSupported(Context context);
    public abstract boolean isGoogle(Context context);
    public abstract boolean isPremiumSkuOverridden();
    public abstract boolean isSkuPricesInitialized();
    public abstract boolean isTransactionInProgress(Context ctx);
    public abstract boolean isUserBilledViaGooglePlay(Context context, boolean checkAndroidSource);
    public abstract boolean isUserRecurringSubscription(Context context);
    public abstract boolean isWebSkuPricesInitialized();
    public abstract boolean manageLostGooglePlayTransaction(Context context, InAppBillingService service, BillingPreference billingPref, PurchaseCompletedCallback callback);
    public abstract void printSkuMaps(String tag);
    public abstract void processGooglePurchaseData(Context context, String signedData, String signature, String sku, PurchaseCompletedCallback callback);
    public abstract void resendGooglePurchaseData(Context context, PurchaseCompletedCallback callback);
    public abstract void setSkuToPriceMap(Map<String, Price> priceMap);
    public abstract void updateCommerceTracker(String transactionKey, String skuInternal, String skuPricePurchase, String paymentProvider);
    public abstract void updatePremiumSkuFromOverride();
    public abstract void updateCommerceTracker(String transactionKey, String skuInternal, String skuPricePurchase, String paymentProvider, String intentSource);
    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();
    public abstract android.content.Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSku, String offerCode);
}
