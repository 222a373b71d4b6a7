/*
 * Handles billing for one account. It chooses a payment provider (Google Play, Amazon or web) and
 * caches two lookups: provider SKU to internal SKU, and internal SKU to price. It also sends
 * completed Google Play purchases to the purchase server. The SKU mapping is downloaded as JSON
 * from the account's marketing URL, or built from a test override, and Google Play prices are then
 * looked up through the in-app billing service for every mapped provider SKU. Web prices come from
 * a separate PUT request and live in their own map with their own expiry. Purchase recovery runs
 * from checkForIncompleteGooglePurchase through manageIncompleteGooglePurchase and
 * manageLostGooglePlayTransaction into processGooglePurchaseData, which sets a retry alarm
 * whenever the server call fails.
 */
package com.evernote.billing;

import app.log.AppLogger;
import app.note.ServiceLevel;
import app.prefs.CommonUtils;
import provider.AmazonBillingProvider;
import provider.BillingProvider;
import provider.BillingProviderException;
import provider.BillingType;
import provider.GoogleBillingProvider;
import provider.WebBillingProvider;
import billing.InAppBillingService;
import component.ComponentRegistry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.client.Account;
import com.evernote.client.AppAccountComponent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.GtmManager;
import com.evernote.client.gtm.TestId;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.constants.AppConstants;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DiagnosticsReport;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.HttpHelper;
import com.evernote.util.MapUtils;

import io.reactivex.internal.observers.BlockingFirstObserver;
import io.reactivex.internal.operators.single.SingleFromCallable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.Request;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Each instance is bound to one Account. The helper and preference objects are built for that
 * account in the constructor. The billing provider is created lazily on the first
 * getBillingProvider call and then reused.
 */
public class BillingUtilImpl extends BillingUtil
{
    protected static final AppLogger LOGGER = AppLogger.forClass(BillingUtilImpl.class);

    /**
     * Fixed at class load: verbose SKU logging in fetchEvernoteSkuMapping and
     * generateTierUpgradeConfirmationIntent is on exactly when needsMigrationCheck() returns
     * false.
     */
    private static final boolean DEBUG = !Evernote.needsMigrationCheck();

    /**
     * Source of the locale, service level, purchase timestamps, commerce service and marketing URL
     * that drive almost every decision below; assigned once in the constructor.
     */
    private Account mAccount;
    private BillingHelper mBillingHelper;
    /**
     * Persisted purchase state (pending Google response, token to consume, signed data, signature,
     * purchased SKU) read by the recovery, consume and resend paths.
     */
    private BillingPreference mBillingPref;


    //Maps provider SKUs to internal IDs
    private volatile Map<String, String> mProviderSkuToInternalSkuMap;

    //Maps internal IDs to provider prices
    private volatile Map<String, Price> mInternalSkuToPriceMap;

    //Maps internal IDs to internal Web price strings
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();

    // cache expiration times
    private volatile long mInternalSkuToWebPriceExpiration = 0;

    /**
     * Absolute time in milliseconds after which the SKU mapping, and with it the Google Play price
     * map, counts as stale. The starting value of 0 makes both stale until the first successful
     * mapping fetch. Despite the prefix, this is an instance field.
     */
    private volatile long sSkuMappingExpiration = 0;

    /**
     * Once set, getBillingProvider keeps returning this provider. In the shown code, only
     * fallBacktoWebBilling replaces a non-null value.
     */
    private BillingProvider sBillingProvider;

    /**
     * Both collaborators are created from the application context rather than the caller's
     * context, so they do not hold on to an activity.
     */
    BillingUtilImpl(final Account account) {
        mAccount = account;
        mBillingHelper = new BillingHelper(mAccount);
        mBillingPref = new BillingPreference(Evernote.getAppContext(), mAccount);
    }

    /**
     * Expired when the stored time is now or earlier. Because the field starts at 0, web prices
     * count as expired until the first successful fetch, and clearInternalSkuToWebPriceExpiration
     * forces expiry by setting it to the current time.
     */
    private boolean isWebSkuPriceExpired() {
        return mInternalSkuToWebPriceExpiration <= System.currentTimeMillis();
    }

    /**
     * Same rule as the web price check, applied to the shared SKU mapping expiry. Both the mapping
     * cache and the Google Play price cache consult it.
     */
    private boolean isSkuMappingExpired() {
        return sSkuMappingExpiration <= System.currentTimeMillis();
    }

    /**
     * Fetches the web SKUs synchronously
     *
     * @param productIds The SKUs to be fetched.
     * @param mainSkus SKUs to fetch instead when the full fetch can't be done
     */
    private void fetchWebSkuToPriceMapInternal(final String[] productIds, final String[] mainSkus) {
        // Every failure below, including the blocking token wait, the HTTP call and JSON parsing,
        // is caught and logged at the end, so callers never see an exception from this method.
        try {
            final AppAccountComponent appAccountComponent = ((AppAccountComponent)CommonUtils.getAccountEntry(ComponentRegistry.APP_ACCOUNT, Evernote.getAppContext(), mAccount));
            // Without the account component, a call that has mainSkus retries once with mainSkus
            // as the product list and null as the fallback. The nested call also finds no
            // component and returns, so the recursion is at most one level deep.
            if (appAccountComponent == null) {
                // The AppAccountComponent may not be set up yet. In this case,
                // fall back to just doing the main SKU retrieval.
                if (mainSkus != null) {
                    AppLogger.Companion.warn("AppAccountComponent is null, falling back to just getting the main SKUs");
                    fetchWebSkuToPriceMapInternal(mainSkus, null);
                }
                return;
            }
            // retrieve the required information only from the AppAccountComponent
            final Observable maybeSkuToken = appAccountComponent.getComponent().getSkuSource();
            // BlockingFirstObserver blocks the calling thread until the SKU source emits its first
            // item, completes or fails.
            final BlockingFirstObserver tokenObserver = new BlockingFirstObserver<>();
            maybeSkuToken.subscribe(tokenObserver);
            final Object token = tokenObserver.blockingGet();
            // blockingGet yields null when the source completes without an item. Throwing here
            // jumps straight to the catch block, so no price request is sent without a token.
            if (token == null) {
                throw new NoSuchElementException();
            }
            final String skuToken = (String) token;

            //retrieve and populate the web prices
            final String url = AppConstants.getWebPriceUrl(mAccount.getInfo().getLocale(), productIds, skuToken);
            Request.Builder request = HttpHelper.newRequestBuilder(url);
            final FormBody.Builder headersBuilder = new FormBody.Builder();
            headersBuilder.add("http.protocol.cookie-policy", "compatibility");
            // The request goes out as PUT. Its form body holds a single cookie-policy entry and
            // nothing else.
            request.method("PUT", headersBuilder.build());
            JSONObject jsonResponse = HttpHelper.executeForJson(request.build());
            DiagnosticsReport.logDebug(LOGGER, jsonResponse.toString());
            // Only a status of exactly "ok" rebuilds the map. Any other status leaves the previous
            // map and expiry in place and, on the top-level call only, retries with the main SKUs.
            if ("ok".equals(jsonResponse.optString("status"))) {
                mInternalSkuToWebPriceMap = new HashMap<>();
                // Each internal SKU is looked up in the response under its web billing code. A SKU
                // with no object in the response is left out of the map rather than stored as
                // null.
                for (String internalSKU : productIds) {
                    String webSKU = getWebBillingItemCode(internalSKU);
                    JSONObject priceObject = jsonResponse.optJSONObject(webSKU);
                    if (priceObject != null)
                    {
                        Price price = new WebPrice(internalSKU, priceObject);
                        mInternalSkuToWebPriceMap.put(internalSKU, price);
                    }
                }
                // The expiry moves forward on any "ok" response, even one in which no SKU matched
                // and the map ended up empty. fetchWebSkuToPriceMap still refetches in that case
                // because it also checks for an empty map.
                mInternalSkuToWebPriceExpiration = System.currentTimeMillis() + WEB_SKU_PRICE_EXPIRATION;
            } else {
                LOGGER.logInfo("Error fetchWebSkuToPriceMap response:" + jsonResponse + "\n request:" + url, null);
                if (mainSkus != null) {
                    LOGGER.logWarn("Falling back to just getting the main SKUs", null);
                    fetchWebSkuToPriceMapInternal(mainSkus, null);
                }
            }
        } catch (Exception e) {
            // Errors are logged only. The web price cache keeps its previous reference unless the
            // failure came after the new map was assigned.
            LOGGER.logError("Billing fetchWebSkuToPriceMap", e);
        }
    }

    /**
     * Populate sku prices using the provided service and the cached skuInternal to provider mapping
     */
    private void populateSkuPriceMap(final InAppBillingService service) {
        // The price map is replaced with an empty map before any check. A null service, an empty
        // mapping or a failed query therefore leaves it empty rather than stale, and
        // isSkuPricesInitialized then reports false.
        mInternalSkuToPriceMap = new HashMap<>();
        Context ctx = Evernote.getAppContext();
        try {
            if (service == null) {
                LOGGER.logError("Billing getSkuPrice billing service is null", null);
                return;
            }
            if (mProviderSkuToInternalSkuMap == null || mProviderSkuToInternalSkuMap.isEmpty()) {
                LOGGER.logError("SKU mapping is empty", null);
                return;
            }
            // All mapped provider SKUs are queried as subscription products ("subs") in a single
            // call, so in-app product prices are not fetched here.
            Map<String, Price> providerSkuToPriceMap = BillingUtil.getProviderSkuToPriceMap(ctx, service, "subs", mProviderSkuToInternalSkuMap.keySet());
            // Each provider SKU's price is stored under its internal SKU. A provider SKU that is
            // missing from the price response stores null, which getSkuPrice reports as a missing
            // price.
            for (String skuProvider : mProviderSkuToInternalSkuMap.keySet())
            {
                mInternalSkuToPriceMap.put(mProviderSkuToInternalSkuMap.get(skuProvider), providerSkuToPriceMap.get(skuProvider));
            }
        }
        catch (Exception e)
        {
            LOGGER.logError("Billing fetchSKUPrices", e);
        }
    }

    /**
     * The window is the last 24 hours counted back from now (86,400,000 ms = 24 * 60 * 60 * 1000),
     * not the calendar day.
     */
    @Override
    public boolean alreadyPurchasedToday(Context context) {
        final long lastPurchaseTime = mAccount.getInfo().getLastPurchaseCompleted();
        final long elapsed = System.currentTimeMillis() - lastPurchaseTime;
        // Example: a purchase completed 3,600,000 ms ago gives an elapsed time inside (0,
        // 86,400,000), so the result is true. A zero timestamp gives an elapsed time far above the
        // limit, and a future timestamp gives a negative one, so both return false.
        return (elapsed > 0) && (elapsed < 86400000L);
    }

    /**
     * Handles the scenario where the purchase request has been completed at the Google Play
     * end but hasn't reached our client. Binds to the billing service and then checks
     * whether local prefs indicate that an IAP transaction is pending.
     */
    @Override
    public void checkForIncompleteGooglePurchase(Context ctx, PurchaseCompletedCallback callback)
    {
        // sIapBillingType is inherited state. When it reports billing as unavailable, no service
        // bind is attempted and the callback is never called.
        if (sIapBillingType == IAP_Billing.BILLING_NOT_AVAILABLE)
        {
            LOGGER.logError("checkForIncompleteGooglePurchase:google play billing not supported", null);
            return;
        }
        try
        {
            // The service passed to invoke is not used directly. manageIncompleteGooglePurchase
            // later reads the inherited sService field when it queries Google Play.
            invokeService(ctx, true, false, new BillingServiceClient()
            {
                @Override
                public boolean invoke(InAppBillingService service)
                {
                    try
                    {
                        LOGGER.logDebug("Billing:checkForIncompleteGooglePurchase bound to IAP-3", null);
                        manageIncompleteGooglePurchase(ctx, callback);
                        // true is returned when the incomplete-purchase handling ran without
                        // throwing, and false when it threw.
                        return true;
                    }
                    catch (Exception e)
                    {
                        LOGGER.logError(
                                "Billing:checkForIncompleteGooglePurchase onServiceConnected", e);
                        return false;
                    }

                }
            });
        }
        catch (Exception ex)
        {
            // Failures to bind or invoke the service are only logged; the callback is not
            // notified.
            LOGGER.logError("Failed in checkForIncompleteGooglePurchase", ex);
        }
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        // Setting the expiry to the current time makes isWebSkuPriceExpired true at once. The next
        // fetchWebSkuToPriceMap then refetches, while the old map stays readable until it is
        // replaced.
        mInternalSkuToWebPriceExpiration = System.currentTimeMillis();
    }

    /**
     * Initiates consumption of the purchased item through the billing service.
     * Returns false if the billing service could not be invoked and
     * we should try again later, true otherwise.
     */
    boolean consumePurchase(final Context ctx, final String purchaseToken) {
        // A null token means there is nothing to consume, and the method returns true without
        // binding the service.
        if (purchaseToken != null)
        {
            try
            {
                invokeService(ctx, true, false, new BillingServiceClient()
                {
                    @Override
                    public boolean invoke(InAppBillingService service)
                    {
                        try
                        {
                            DiagnosticsReport.logDebug(LOGGER, "invoke consumePurchase purchaseToken:" + purchaseToken);
                            // Any response code leads to onConsumePurchaseSuccess, zero or not; a
                            // non-zero code is only logged. Only an exception inside invoke
                            // returns false from the callback.
                            int ret = service.consumePurchase(sGooglePlayApiVersion,
                                    ctx.getPackageName(),
                                    purchaseToken);
                            if (ret != 0) {
                                LOGGER.logInfo("consumePurchase was not successful, responseCode:" + ret, null);
                            }
                            BillingUtilImpl.this.getBillingPref().onConsumePurchaseSuccess();
                        } catch (Exception e) {
                            LOGGER.logError("Unexpected error in consumePurchase, will retry later", e);
                            return false;
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                // The method's own result is false only when invokeService itself throws. Callers
                // use false to mean "try again later".
                LOGGER.logError("Unexpected error in consumePurchase, will retry later", e);
                return false;
            }
        }
        return true;
    }

    @Override
    public void fallBacktoWebBilling() {
        // Replaces any current provider unconditionally, whereas getBillingProvider only fills an
        // empty slot. No initialization broadcast is sent from here.
        sBillingProvider = new WebBillingProvider(mAccount);
    }

    /**
     * Fetches the SKU mapping from the marketing site and sets it to the global SKU internal mapping.
     */
    @Override
    public synchronized Map<String, String> fetchEvernoteSkuMapping() {
        // A cache hit needs a non-empty mapping and an unexpired sSkuMappingExpiration. The method
        // is synchronized, so concurrent callers queue up, and later ones normally get the cached
        // map.
        if (mProviderSkuToInternalSkuMap != null && !mProviderSkuToInternalSkuMap.isEmpty() && !isSkuMappingExpired())
        {
            return mProviderSkuToInternalSkuMap;
        }
        // In non-release, non-beta Google builds with an override value other than "0", the
        // mapping is built from test JSON and no download happens.
        if (isPremiumSkuOverridden())
        {
            updatePremiumSkuFromOverride();
            return mProviderSkuToInternalSkuMap;
        }
        // The old mapping is discarded before the download. A failed request therefore returns an
        // empty map, and because the expiry is not advanced, the next call downloads again.
        mProviderSkuToInternalSkuMap = new HashMap<>();
        final String marketingUrl = mAccount.getInfo().getBootstrapMarketingUrl();
        String url = null;
        // The two JSON paths differ only in the store segment of the path below the marketing URL.
        if (isAmazon()) {
            url = marketingUrl + "/download/amazon/commerce/PremiumCommerceSku.json";
        }
        else {
            url = marketingUrl + "/download/android/commerce/PremiumCommerceSku.json";
        }
        if (DEBUG)
        {
            LOGGER.logDebug("fetchEvernoteSkuMapping - marketingUrl = " + marketingUrl, null);
            LOGGER.logDebug("fetchEvernoteSkuMapping - url = " + url, null);
        }
        if (url != null) {
            try
            {
                Request provider = HttpHelper.newRequestBuilder(url).build();
                JSONObject skuJson = HttpHelper.executeForJson(provider);
                // Only keys named in InternalSKUs.ALL_SKUS are read, and each provider SKU value
                // maps back to its internal SKU. Extra keys in the JSON are ignored. If two
                // internal SKUs share a provider SKU value, the one later in ALL_SKUS wins.
                for (String internalSku : InternalSKUs.ALL_SKUS)
                {
                    if (skuJson.has(internalSku)) {
                        mProviderSkuToInternalSkuMap.put(skuJson.getString(internalSku), internalSku);
                    }
                    else {
                        LOGGER.logWarn("Unknown internal SKU encountered", null);
                    }
                }
                // The expiry advances only after the whole loop succeeds. If getString throws
                // partway through, the partly filled map is still returned but stays expired, so
                // the next call downloads again.
                sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;
            }
            catch (Exception e) {
                LOGGER.logError("Failed to fetch SKU mapping from " + url, e);
            }
        }
        // The mapping is dumped only when the pricing-debug feature flag is on for this account.
        if (Global.features().isEnabled(FeatureFlags.Feature.PRICING_DEBUG_LOGGING, mAccount)) {
            LOGGER.logDebug("mProviderSkuToInternalSkuMap:" + mProviderSkuToInternalSkuMap, null);
        }
        return mProviderSkuToInternalSkuMap;
    }

    @Override
    public synchronized Map<String, Price> fetchGooglePlaySkuPrices(InAppBillingService service) {
        // On internal builds, the EMPTY_SKU_PRICES test option forces an empty result and skips
        // both the mapping download and the price query.
        if (Global.features().isInternalBuild()) {
            boolean isEnabled = AppPrefs.TestOptions.EMPTY_SKU_PRICES.value();
            if (isEnabled) {
                mInternalSkuToPriceMap = new HashMap<>();
                return mInternalSkuToPriceMap;
            }
        }
        // Refreshes when prices are missing or the shared mapping expiry has passed.
        // fetchEvernoteSkuMapping returns its cache when that is still valid, and
        // populateSkuPriceMap replaces the price map even when the query fails. Both calls
        // re-enter locks already held on this instance.
        if (mInternalSkuToPriceMap == null || mInternalSkuToPriceMap.isEmpty() || isSkuMappingExpired()) {
            //load from mapping if necessary
            fetchEvernoteSkuMapping();
            populateSkuPriceMap(service);
        }
        return mInternalSkuToPriceMap;
    }

    @Override
    public void fetchSkuPrices(@Nullable BillingType providerType) {
        if (providerType == null)
        {
            LOGGER.logWarn("fetchSkuPrices - providerType is null; aborting!", null);
            return;
        }
        if (providerType == BillingType.GOOGLE)
        {
            // Google needs both the mapping and the Play prices, so the asynchronous overload is
            // used.
            fetchGooglePlaySkuPrices();
        }
        else if (providerType == BillingType.AMAZON)
        {
            // Amazon only needs the provider-to-internal SKU mapping here; web types take no
            // action in this method.
            fetchEvernoteSkuMapping();
        }
        return;
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap()
    {
        //Online call to get the webbilling prices for all SKUs
        boolean shouldFetchWebSkuPrices = mInternalSkuToWebPriceMap == null || mInternalSkuToWebPriceMap.size() == 0;
        shouldFetchWebSkuPrices |= isWebSkuPriceExpired();
        if (!shouldFetchWebSkuPrices) {
            return Single.just(mInternalSkuToWebPriceMap);
        }
        // The network work runs only when the Single is subscribed, on the subscriber's thread or
        // scheduler. Afterwards the callable emits the current field, which is still the previous
        // map if the fetch failed.
        Callable<Map<String, Price>> callable = new Callable<Map<String, Price>>()
        {
            @Override
            public Map<String, Price> call() throws Exception
            {
                // The fallback list includes the pro SKUs only in the China edition. The full
                // fetch always requests ALL_SKUS.
                boolean isPopulateProSku = com.evernote.util.EditionHelper.isChinaEdition();
                final String[] mainSkus = isPopulateProSku ? InternalSKUs.MAIN_SKUS_WITH_PRO : InternalSKUs.MAIN_SKUS;
                fetchWebSkuToPriceMapInternal(InternalSKUs.ALL_SKUS, mainSkus);
                return mInternalSkuToWebPriceMap;
            }
        };
        // Wrapping the source with RxJavaPlugins.onAssembly matches what Single.fromCallable does,
        // so any registered assembly hooks still apply.
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(callable));
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String sku,
            String offerCode) {
        // A SKU already listed in ALL_SKUS is taken as internal. Anything else is treated as a
        // provider SKU and mapped back, which gives null when the mapping does not contain it.
        String internalSku = CollectionUtils.contains(sku, InternalSKUs.ALL_SKUS) ?
                sku : getInternalSku(sku);
        if (DEBUG)
        {
            LOGGER.logDebug("generateTierUpgradeConfirmationIntent - productId = " + sku + "; internalSku = " + internalSku + "; offerCode = " + offerCode, null);
            printSkuMaps("generateTierUpgradeConfirmationIntent");
        }
        // With no internal SKU, the confirmation falls back to the account's current service
        // level, or PLUS for BASIC accounts, and the null SKU is passed along. Example: an unknown
        // provider SKU on a PREMIUM account yields a PREMIUM confirmation intent with a null SKU.
        if (internalSku != null) {
            return getTierConfirmationIntentForInternalSku(context, internalSku, offerCode);
        } else {
            ServiceLevel level = mAccount.getInfo().getServiceLevel();
            if (level != ServiceLevel.BASIC) {
                LOGGER.logDebug("generateTierUpgradeConfirmationIntent - internalSku was null; trying value from getServiceLevel()", null);
                return generateTierUpgradeConfirmationIntent(context, level, internalSku,
                        offerCode);
            } else {
                return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS,
                        internalSku,
                        offerCode);
            }
        }
    }
    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    /**
     * Gets the exact type of payment provider required for the current user.
     */
    @Override
    public synchronized BillingProvider getBillingProvider() throws BillingProviderException
    {
        // Type detection runs only while no provider exists. After that, the cached provider is
        // returned even if the account state changes, until fallBacktoWebBilling replaces it.
        Context context = Evernote.getAppContext();
        if (sBillingProvider == null)
        {
            // The finally block broadcasts BILLING_PROVIDER_INITIALIZED after every creation
            // attempt, including failed ones, so a listener cannot assume a provider exists when
            // it receives the broadcast.
            try
            {
                BillingType type = getBillingProviderType(context);
                if (type == BillingType.AMAZON) {
                    sBillingProvider = new AmazonBillingProvider(mAccount);
                }
                else if (type == BillingType.GOOGLE) {
                    sBillingProvider = new GoogleBillingProvider(mAccount, "subs");
                }
                else {
                    sBillingProvider = new WebBillingProvider(mAccount);
                }
            }
            catch (Exception ex)
            {
                // When construction throws, the field stays null, the error is logged at debug
                // level and not rethrown, and the next call tries again.
                LOGGER.logDebug("ENAndroidBilling:exception in creating provider", ex);
            }
            finally
            {
                // wake up the observers
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BILLING_PROVIDER_INITIALIZED"));
                LOGGER.logDebug("ENAndroidBilling:isGooglePlayBillingAvailable provider initialized sending local broadcast", null);
            }
        }
        LOGGER.logDebug("ENAndroidBilling:creating billing provider:" + sBillingProvider, null);
        return sBillingProvider;
    }

    /**
     * Returns the billing provider SKU mapped to the given internal SKU, or null if there is none.
     */
    @Override
    public String getBillingProviderSku(String skuInternal)
    {
        // Reverse lookup by linear scan over the provider-to-internal map. If several provider
        // SKUs map to the same internal SKU, whichever comes first in HashMap iteration order is
        // returned.
        if (mProviderSkuToInternalSkuMap == null)
        {
            LOGGER.logDebug("getBillingProviderSku: null, Sku internal map is null", null);
            return null;
        }
        for (Map.Entry<String, String> entry : mProviderSkuToInternalSkuMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), skuInternal))
            {
                final String sku = entry.getKey();
                // In override mode with a price map present, a long toast naming the chosen SKU is
                // posted to the main looper, because this method may run on any thread.
                if (isPremiumSkuOverridden() && mInternalSkuToPriceMap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(Evernote.getAppContext(), "OVERRIDDEN SKU: " + sku, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return sku;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public BillingType getBillingProviderType(Context context, BillingType... filters)
    {
        // Checks run in a fixed priority: the debug web option, a China account, the forced-web
        // test, PLUS users under the eligibility test, Google, Amazon, and finally the web
        // default. The first three return WEB without looking at the filters. An empty filter
        // array accepts every type.
        if (Global.features().isDebugBuild() && AppPrefs.TestOptions.USE_WEB_BILLING.value())
        {
            LOGGER.logDebug("getBillingProviderType - USE_WEB_BILLING test option is enabled; returning WEB", null);
            return BillingType.WEB;
        }
        if (mAccount.getInfo().isChinaAccount())
        {
            LOGGER.logDebug("getBillingProviderType - isChinaProfile() is true; returning WEB", null);
            return BillingType.WEB;
        }
        if (InAppVsWebBillingTest.isForceWebBillingEnabled())
        {
            LOGGER.logDebug("getBillingProviderType - isForceWebBillingEnabled() returned true; returning WEB", null);
            return BillingType.WEB;
        }
        // For PLUS users with PURCHASE_ELIGIBILITY enabled, WEB is returned when the filters allow
        // it. Otherwise evaluation continues with the Google and Amazon checks.
        if (mAccount.getInfo().getServiceLevel() == ServiceLevel.PLUS)
        {
            if (GtmManager.getInstance().isEnabled(TestId.PURCHASE_ELIGIBILITY))
            {
                if (CollectionUtils.isEmptyArray(filters) || CollectionUtils.contains(BillingType.WEB, filters))
                {
                    LOGGER.logDebug("getBillingProviderType - GTM flag is enabled for PLUS user; returning WEB", null);
                    return BillingType.WEB;
                }
                LOGGER.logDebug("getBillingProviderType - GTM flag is enabled for PLUS user, but WEB is not in acceptedTypesList; falling through", null);
            }
            else
            {
                LOGGER.logDebug("getBillingProviderType - GTM flag is disabled for PLUS user; falling through", null);
            }
        }
        // isGoogle already excludes China accounts, Amazon devices and builds for the amazon
        // store, so at most one of the Google and Amazon branches can match.
        if (isGoogle(context))
        {
            if (CollectionUtils.isEmptyArray(filters) || CollectionUtils.contains(BillingType.GOOGLE, filters))
            {
                LOGGER.logDebug("getBillingProviderType - returning GOOGLE", null);
                return BillingType.GOOGLE;
            }
            LOGGER.logDebug("getBillingProviderType - matched GOOGLE, but GOOGLE is not in filterList", null);
        }
        else
        {
            LOGGER.logDebug("getBillingProviderType - did not match GOOGLE", null);
        }
        if (isAmazon())
        {
            if (CollectionUtils.isEmptyArray(filters) || CollectionUtils.contains(BillingType.AMAZON, filters))
            {
                LOGGER.logDebug("getBillingProviderType - returning AMAZON", null);
                return BillingType.AMAZON;
            }
            LOGGER.logDebug("getBillingProviderType - matched AMAZON, but AMAZON is not in filterList", null);
        }
        else
        {
            LOGGER.logDebug("getBillingProviderType - did not match AMAZON", null);
        }
        // default to WEB
        if (!CollectionUtils.isEmptyArray(filters) && !CollectionUtils.contains(BillingType.WEB, filters))
        {
            LOGGER.logDebug("getBillingProviderType - matched WEB, but WEB is not in filterList", null);
            LOGGER.logWarn("getBillingProviderType - no matches found; returning null", null);
            return null;
        }
        LOGGER.logDebug("getBillingProviderType - returning WEB", null);
        return BillingType.WEB;
    }

    /**
     * Returns the internal SKU for the given provider SKU
     */
    @Override
    public String getInternalSku(String skuProvider)
    {
        if (mProviderSkuToInternalSkuMap == null)
        {
            LOGGER.logDebug("getInternalSku: null, Sku internal map is null", null);
            return null;
        }
        // Plain map lookup. An unknown SKU, or a null argument, gives null.
        return mProviderSkuToInternalSkuMap.get(skuProvider);
    }

    @Override
    public synchronized Map<String, Price> getInternalSkuToWebPriceMap()
    {
        // Returns the field itself, unlike getSkuToPriceMap, which wraps its map in a read-only
        // view. Before any successful fetch this is the initial empty map.
        return mInternalSkuToWebPriceMap;
    }

    /**
     * Gets currency amount for a given SKU
     */
    @Override
    @Nullable
    public String getSkuPrice(@Nullable String skuInternal)
    {
        // Null covers three cases, each logged as a warning: no price map yet, an empty SKU
        // argument, and a SKU whose price is absent or stored as null.
        if (mInternalSkuToPriceMap == null)
        {
            LOGGER.logWarn("getSkuPrice - mInternalSkuToPriceMap is null; returning null", null);
            return null;
        }
        if (TextUtils.isEmpty(skuInternal))
        {
            LOGGER.logWarn("getSkuPrice - sku is empty; returning null", null);
            return null;
        }
        Price price = mInternalSkuToPriceMap.get(skuInternal);
        if (price == null)
        {
            LOGGER.logWarn("getSkuPrice - fetched price for sku " + skuInternal + " is null; returning null", null);
            return null;
        }
        return price.getPriceString();
    }

    @Override
    public Map<String, Price> getSkuToPriceMap()
    {
        // Null when prices were never set. Otherwise the result is a read-only view that still
        // reflects in-place changes to the map it wraps, such as the clear() in
        // updatePremiumSkuFromOverride.
        Map<String, Price> ret = null;
        if (mInternalSkuToPriceMap != null)
        {
            ret = Collections.unmodifiableMap(mInternalSkuToPriceMap);
        }
        return ret;
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String offerCode) {
        // Plus SKUs confirm PLUS. Every other SKU, including unknown ones, confirms PREMIUM.
        if (BillingUtil.isPlusSku(internalSku)) {
            return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSku,
                    offerCode);
        } else {
            return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PREMIUM, internalSku,
                    offerCode);
        }
    }

    @Override
    public synchronized boolean isBillingProviderInitialized() {
        // Becomes true after a successful creation or after fallBacktoWebBilling. A failed
        // creation leaves it false even though the broadcast was sent.
        return sBillingProvider != null;
    }

    /**
     * Returns true if the billing apis are supported on the device,
     * false otherwise.
     */
    @Override
    public synchronized boolean isBillingSupported(Context context)
    {
        // China accounts and Amazon devices report billing as unsupported without consulting the
        // IAP billing type.
        boolean blacklisted  = mAccount.getInfo().isChinaAccount() ||
                               isAmazon();
        boolean supported = false;
        if (!blacklisted)
        {
            IAP_Billing type = getIAPBillingType();
            supported = type != IAP_Billing.BILLING_NOT_AVAILABLE;
            LOGGER.logDebug("IAPBillingType = " + type, null);
        }

        return supported;
    }

    @Override
    public boolean isGoogle(Context context) {
        // Google billing requires supported IAP billing and a build store other than "amazon".
        // Because isBillingSupported also rejects China accounts, those never count as Google.
        if (isBillingSupported(context) && !"amazon".equals(AppConstants.BUILD_STORE)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        // Overrides are never honoured in release or beta builds, or when Google billing is
        // unavailable. In every other case, any stored value except "0" counts as an override.
        if (Global.features().isReleaseBuild() || Global.features().isBetaBuild()) {
            return false;
        }
        if (!isGoogle(Evernote.getAppContext())) {
            return false;
        }
        String skuOverride = AppPrefs.TestOptions.PREMIUM_SKU_OVERRIDE.value();
        LOGGER.logDebug("PremiumSkuOverride: " + skuOverride, null);
        return !"0".equals(skuOverride);
    }

    @Override
    public synchronized boolean isSkuPricesInitialized()
    {
        // All three conditions must hold. An expired mapping makes prices count as uninitialized
        // even when the map still has entries.
        return (mInternalSkuToPriceMap != null) && (!mInternalSkuToPriceMap.isEmpty()) && !isSkuMappingExpired();
    }

    @Override
    public boolean isTransactionInProgress(final Context ctx) {
        // A transaction counts as in progress while the preferences record a purchase that is
        // still waiting for server processing for this account.
        return getBillingPref().isPurchasePendingEvernoteProcessing(mAccount.getInfo());
    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean checkAndroidSource) {
        // A paying user with supported billing is enough when checkAndroidSource is false. When it
        // is true, the subscription must also be recurring and its commerce service must equal
        // ANDROID, ignoring case.
        if (mAccount.getInfo().isPayingUser() && isBillingSupported(context)) {
            if (checkAndroidSource) {
                final String source = mAccount.getInfo().getCommerceService();
                return mAccount.getInfo().isPremiumRecurring() && "ANDROID".equalsIgnoreCase(source);
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUserRecurringSubscription(Context context) {
        // Unlike isUserBilledViaGooglePlay with the source check, the commerce service is not
        // examined here.
        return mAccount.getInfo().isPayingUser() &&
                mAccount.getInfo().isPremiumRecurring() &&
                isBillingSupported(context);
    }

    @Override
    public synchronized boolean isWebSkuPricesInitialized()
    {
        return (mInternalSkuToWebPriceMap != null) && (!mInternalSkuToWebPriceMap.isEmpty()) && !isWebSkuPriceExpired();
    }

    protected void manageIncompleteGooglePurchase(final Context ctx, PurchaseCompletedCallback
            callback) {
        // Without an active account there is nothing to check yet, so the service binding is
        // released at once.
        if ((mAccount == null) || !mAccount.isActive()) {
            LOGGER.logInfo("Billing Application starting, user is not logged in, cannot check " +
                    "for pending transactions, would check after login", null);
            unbindFromGoogleBillingService(ctx);
            return;
        }

        LOGGER.logInfo("Billing Application starting, user is LOGGED, check for transactions", null);

        // The order matters. A purchase waiting for server processing takes priority and is
        // retried through an alarm. Only when there is none are a pending Google response and then
        // a pending consumption examined.
        final boolean pendingTransaction = isTransactionInProgress(ctx);
        if (pendingTransaction) // already handling a request
        {
            LOGGER.logInfo("Billing Application starting, billing is pending, setting alarm", null);
            mBillingHelper.setAlarm(ctx);
        }
        else
        {
            final BillingPreference billingPref = getBillingPref();
            final boolean pendingRequest = billingPref.isPurchasePendingGoogleResponse();
            if (pendingRequest) {
                LOGGER.logInfo("Billing we having a pending request" +
                        " sku = " + billingPref.getLastPurchaseRequestSku(), null);
                // The Play query runs on a new thread, which unbinds afterwards and clears the
                // shared sService. sService is read when the thread runs, not when it is created.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.logInfo("Billing check if any transaction was pending at google play", null);
                        manageLostGooglePlayTransaction(ctx, sService, billingPref, callback);
                        LOGGER.logInfo("Billing done checking if any transaction was pending at google play", null);
                        unbindFromGoogleBillingService(ctx);
                        sService = null;
                    }
                }).start();
            } else if (billingPref.isPurchasePendingConsumption()) {
                // A purchase that is still waiting to be consumed is consumed with the stored
                // token.
                consumePurchase(ctx, billingPref.getLastPurchaseTokenToConsume());
            } else {
                LOGGER.logInfo("Billing no need to check transaction at google play", null);
                // Nothing is pending, so the binding made by checkForIncompleteGooglePurchase is
                // released.
                unbindFromGoogleBillingService(ctx);
            }
        }
    }

    /**
     * Checks the progress of an in-app purchase against the Google Play
     * back-end and, if the purchase is found there, sends it to the server.
     */
    @Override
    public boolean manageLostGooglePlayTransaction(Context context,
            InAppBillingService service,
            BillingPreference billingPref,
            PurchaseCompletedCallback callback)
    {
        try
        {
            // Returns true only when a matching purchase was found and handed to
            // processGooglePurchaseData. Every other path, including exceptions, returns false.
            if (service == null)
            {
                LOGGER.logDebug("Billing: manageLostGooglePlayTransaction billing service is null", null);
                return false;
            }
            // We have a pending request, let's query the Google play store for the status of this transaction.
            final String lastPendingRequestSku = billingPref.getLastPurchaseRequestSku();
            if (lastPendingRequestSku == null) {
                LOGGER.logDebug("Billing: manageLostGooglePlayTransaction LastPurchaseRequestSku is null", null);
                return false;
            }

            // Check if the account upgrade has already happened.
            if (mAccount.getInfo().matchesUserServiceLevel(lastPendingRequestSku)) {
                LOGGER.logDebug("Billing: manageLostGooglePlayTransaction account already upgraded, serviceLevel: " +
                        mAccount.getInfo().getServiceLevel() + " sku:" + lastPendingRequestSku, null);
                return false;
            }

            LOGGER.logDebug("Billing: manageLostGooglePlayTransaction first trying subs purchases sku = " + lastPendingRequestSku, null);
            // Consumable requests are looked up among "inapp" purchases and all others among
            // "subs". With a null continuation token, only the first page of owned items is
            // searched.
            final String sku_type = billingPref.isLastPurchaseRequestSkuConsumable() ? "inapp" : "subs";
            Bundle ownedItems = service.getPurchases(getPlayStoreApiVersion(), context.getPackageName(), sku_type, null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // RESULT_OK is compared by enum ordinal, so the order of Consts.ResponseCode must
            // match the numeric response codes. A non-OK response clears nothing and returns
            // false.
            if (response == Consts.ResponseCode.RESULT_OK.ordinal())
            {
                ArrayList<String> skus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> sigList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String data = null;
                String signature = null;
                //lets go through the skus which we have in the owned items and match the unfinished sku,
                //then read the corresponding data and signature
                for (int i = 0; i < dataList.size(); i++)
                {
                    String sku = skus.get(i);
                    if (lastPendingRequestSku.equals(sku))
                    {
                        data = dataList.get(i);
                        signature = sigList.get(i);
                        LOGGER.logDebug("Billing: manageLostGooglePlayTransaction pending sku found in purchases(subs) " + sku, null);
                        break;
                    }
                }
                if (data != null && signature != null)
                {
                    processGooglePurchaseData(context, data, signature, lastPendingRequestSku, callback);
                    return true;
                }
                else
                {
                    // A successful query that lacks the SKU is taken to mean no purchase exists,
                    // so the pending request is cleared through onGooglePurchaseErrorResponse.
                    LOGGER.logDebug("Billing: manageLostGooglePlayTransaction pending sku = " + lastPendingRequestSku + " not found in google play, clearing it", null);
                    billingPref.onGooglePurchaseErrorResponse();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.logError("Billing: manageLostGooglePlayTransaction", e);
        }
        return false;
    }

    @Override
    public void printSkuMaps(final String tag)
    {
        LOGGER.logDebug(tag + " - mInternalSkuToPriceMap (internalSku -> provider price) = " + MapUtils.describe(mInternalSkuToPriceMap), null);
        LOGGER.logDebug(tag + " - mProviderSkuToInternalSkuMap (providerSku -> internalSku) = " + MapUtils.describe(mProviderSkuToInternalSkuMap), null);
        LOGGER.logDebug(tag + " - mInternalSkuToWebPriceMap (internalSku -> web price) = " + MapUtils.describe(mInternalSkuToWebPriceMap), null);
    }

    /**
     * Sends purchase data to the server to add to the user's account.  In case of a failure,
     * retry the operation again by setting an alarm using {@link BillingHelper#setAlarm(Context)}.
     */
    @Override
    public void processGooglePurchaseData(
            final Context context,
            String signedData,
            String signature,
            final String sku,
            final PurchaseCompletedCallback callback) {

        // Null signed data ends processing with only a log line: no alarm is set and no callback
        // is called.
        if (signedData == null) {
            LOGGER.logError("Billing data is null", null);
            return;
        }

        // The STOP_AFTER_GOOGLE_PURCHASE test option stops before the server call and leaves the
        // stored purchase state untouched.
        if (AppPrefs.TestOptions.STOP_AFTER_GOOGLE_PURCHASE.value()) {
            LOGGER.logInfo("Billing:processGooglePurchaseData stopping after successful google purchase, " +
                    "kill the app or make wifi offine,or just wait", null);
            return;
        }

        LOGGER.logInfo("Billing signedData: " + signedData, null);

        try {
            if (Global.features().isDebugBuild()) {
                // Debug builds can simulate server failures. Each call decrements
                // SERVER_FAILURES_TO_SIMULATE and throws into the generic catch, which sets the
                // retry alarm. Example: a value of 2 fails this call and the next one, and the
                // third proceeds. A non-numeric value also throws into the same catch.
                final int numFailures = Integer.parseInt(AppPrefs.TestOptions.SERVER_FAILURES_TO_SIMULATE.value());
                if (numFailures > 0) {
                    AppPrefs.TestOptions.SERVER_FAILURES_TO_SIMULATE.set(String.valueOf(numFailures - 1));
                    LOGGER.logWarn("Simulate EN server error while processing google purchase, " +
                            (numFailures - 1) + " failures left", null);
                    // Simulates the failure of the EN server processing for before/after purchase events
                    throw new Exception("test failure");
                }
            }
            // The signed data, signature and SKU go to the purchase server together with the
            // account info, and the JSON reply drives the state changes below.
            JSONObject jsonObject = Global.purchaseClient().invokeCompletePurchase(context,
                    mAccount.getInfo(), signedData, signature, sku);
            final String purchaseState = jsonObject.optString("purchaseState");
            final String responseCode = jsonObject.optString("responseCode");
            if (responseCode != null) {
                LOGGER.logInfo("Billing processGooglePurchaseData() responseCode = " + responseCode, null);
                BillingPreference billingPref = getBillingPref();
                // Response codes not listed below, including an empty one, change no stored state,
                // but the callback can still fire when purchaseState is non-empty.
                switch (responseCode) {
                    // SUCCESS and ALREADY_PREMIUM both finish the purchase in this order: mark
                    // success, consume any stored token, record the completion time that
                    // alreadyPurchasedToday reads, start a sync, then report to analytics.
                    case "SUCCESS":
                    case "ALREADY_PREMIUM":
                        LOGGER.logInfo("Billing processGooglePurchaseData() purchase complete sku = " + sku, null);
                        billingPref.onGooglePurchaseSuccessAtEvernote();
                        if (billingPref.getLastPurchaseTokenToConsume() != null) {
                            LOGGER.logDebug("Purchase is consumable, calling consumePurchase", null);
                            consumePurchase(context, billingPref.getLastPurchaseTokenToConsume());
                        }
                        mAccount.getInfo().setLastPurchaseCompleted(System.currentTimeMillis());
                        SyncService.prepareSync(mAccount);
                        SyncService.requestSync(Evernote.getAppContext(),
                                new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP),
                                "billing successful," + BillingUtilImpl.class.getName());
                        // Analytics failures are swallowed here so they cannot send an already
                        // completed purchase into the outer catch and its retry alarm.
                        try {
                            final String transactionKey = billingPref.getTransactionId();
                            final String skuPurchased = billingPref.getSkuPurchased();
                            final String pricePurchased = billingPref.getSkuPurchasePrice();
                            updateCommerceTracker(transactionKey,
                                    skuPurchased,
                                    pricePurchased,
                                    "google",
                                    "go_premium");
                        } catch (Throwable thr) {
                            LOGGER.logError("ignore", thr);
                        }
                        break;
                    // Pending states mark the preferences as pending and schedule a retry alarm.
                    // The callback below may still run afterwards.
                    case "PREMIUM_PENDING":
                    case "SUBSCRIPTION_PENDING":
                        LOGGER.logInfo("Billing processGooglePurchaseData() pending " + ", setting alarm", null);
                        billingPref.setBillingPendingStatus();
                        mBillingHelper.setAlarm(context);
                        break;
                    // An invalid receipt throws, so the callback below is skipped. The dedicated
                    // handler reports the error to the callback and still sets the alarm.
                    case "INVALID_RECEIPT":
                        throw new ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode.INVALID_RECEIPT);
                }
                // A non-empty purchaseState must name a Consts.PurchaseState constant, because
                // valueOf throws otherwise and control lands in the generic catch, which sets an
                // alarm. Reaching the callback also resets the resend failure count to 0.
                if (purchaseState != null && !TextUtils.isEmpty(purchaseState) && callback != null) {
                    billingPref.setGoogleResendFailureCount(0);
                    callback.onPurchaseCompleted(context, mAccount.getInfo(),
                            Consts.PurchaseState.valueOf(purchaseState),
                            sku, 0, null, responseCode);
                }
            }
        } catch (ENPurchaseServiceException epse) {
            // Server-side errors are tracked as an analytics event, carrying the error code,
            // before the callback hears about them.
            AnalyticsTracker.trackEvent("internal_android_exception",
                    "BillingActivity",
                    "Acme server returned error response code:" + epse.getErrorCode(), 0L);

            LOGGER.logError("Billing processGooglePurchaseData()" + "  purchase error:" + epse, epse);
            if (callback != null) {
                callback.onENPurchaseServiceException(mAccount.getInfo(), epse);
            }

            // didn't successfully reach the server, setting alarm to resend the receipt
            mBillingHelper.setAlarm(context);
        } catch (Exception e) {
            // Any other failure, whether network, parsing or simulated, is tracked and followed by
            // a retry alarm. The callback is not told in this case.
            AnalyticsTracker.trackEvent("internal_android_exception",
                    "BillingActivity",
                    "Exception occurred while communication with acme server,setting alarm:" + e.toString(), 0L);
            //didn't successfully reach the server, setting alarm to resend the receipt
            mBillingHelper.setAlarm(context);
            LOGGER.logError("processGooglePurchaseData()" + "  exception:" + e, e);
        }
    }

    @Override
    public void resendGooglePurchaseData(final Context context, final PurchaseCompletedCallback callback) {
        LOGGER.logInfo("resendGooglePurchaseData() Resending purchase data to Acme service.", null);
        // Runs on a new thread, so the server call in processGooglePurchaseData does not block the
        // caller. The data, signature and SKU all come from stored preferences, and null signed
        // data returns early without an alarm.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingPreference billingPref = getBillingPref();
                    String signedData = billingPref.getSignedData();
                    String signature = billingPref.getSignature();
                    String sku = billingPref.getSkuPurchased();
                    processGooglePurchaseData(context, signedData, signature, sku, callback);
                } catch (Throwable e) {
                    // Anything thrown on the resend thread is logged and passed to the error
                    // reporter instead of ending the thread silently.
                    LOGGER.logError("exception in resendGooglePurchaseData", e);
                    ErrorReporter.report(e);
                }
            }
        }).start();
    }

    @Override
    public synchronized void setSkuToPriceMap(Map<String, Price> priceMap)
    {
        // Stores the given map itself rather than a copy. Later in-place changes, such as the
        // clear() in updatePremiumSkuFromOverride, therefore act on the caller's map.
        mInternalSkuToPriceMap = priceMap;
    }

    /**
     * Updates the commerce tracker, looking the price up from the SKU price map.
     */
    @Override
    public void updateCommerceTracker(String transactionKey, String skuInternal, String skuPricePurchase, String paymentProvider)
    {
        updateCommerceTracker(transactionKey, skuInternal, null, skuPricePurchase, paymentProvider);
    }

    /**
     * Updates the current premium SKU from the test override
     */
    @Override
    public void updatePremiumSkuFromOverride() {
        // Both caches are cleared in place first, so a reader holding either map, or a read-only
        // view of it, sees it become empty.
        String skuOverride = AppPrefs.TestOptions.PREMIUM_SKU_OVERRIDE.value();
        LOGGER.logDebug("Sku override updated value: " + skuOverride, null);
        if (mProviderSkuToInternalSkuMap == null) {
            mProviderSkuToInternalSkuMap = new HashMap<>();
        }
        mProviderSkuToInternalSkuMap.clear();
        if (mInternalSkuToPriceMap != null) {
            mInternalSkuToPriceMap.clear();
        }
        // "0" means no override. Expiring the mapping and then fetching replaces the cleared map
        // with a downloaded one, followed by a price refresh for the detected provider type.
        if ("0".equals(skuOverride)) {
            sSkuMappingExpiration = System.currentTimeMillis();
            fetchEvernoteSkuMapping();
            fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
        }
        else {
            try {
                // An internal SKU missing from the test JSON makes getString throw. The mapping is
                // then left partly filled, the expiry is not advanced, and the exception is only
                // logged.
                JSONObject json = new JSONObject(BillingUtil.getPremiumTestSkuJson(skuOverride));
                for (String internalSku : InternalSKUs.ALL_SKUS)
                {
                    mProviderSkuToInternalSkuMap.put(json.getString(internalSku), internalSku);
                }
                sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;
                fetchSkuPrices(getBillingProviderType(Evernote.getAppContext()));
            } catch (JSONException e) {
                LOGGER.logError("Failed to parse json from override", e);
            }
        }
    }

    /**
     * Handles updating the commerce tracker for both Google Play and web billing.
     * Fails "silently" by swallowing any exceptions.
     */
    @Override
    public void updateCommerceTracker(String transactionKey, String skuInternal, String skuPricePurchase, String paymentProvider, String intentSource)
    {
        try
        {
            // A null transaction key is replaced by a random UUID, so the tracker always receives
            // a key.
            if (transactionKey == null) {
                // create a random key to pass to the tracker anyway
                transactionKey = UUID.randomUUID().toString();
            }
            // The skuInternal argument is looked up as a provider SKU. The result feeds both the
            // price lookup and the fixed fallback prices, while the raw argument is what gets
            // tracked as the item.
            final String internalSku = getInternalSku(skuInternal);
            if (skuPricePurchase == null) {
                skuPricePurchase = getSkuPrice(internalSku);
            }
            double price = 0;
            if (skuPricePurchase != null) {
                // Keeps only digits and dots. Example: "$4.99" becomes "4.99" and parses to 4.99;
                // "4,99 €" becomes "499" and parses to 499.0; "1.234.56" fails to parse and gives
                // 0.
                StringBuilder priceOnly = new StringBuilder();
                final int strlen = skuPricePurchase.length();
                for (int i = 0; i < strlen; i++) {
                    char c = skuPricePurchase.charAt(i);
                    if ((c >= '0' && c <= '9') || (c == '.')) {
                        priceOnly.append(c);
                    }
                }
                try {
                    price = Double.parseDouble(priceOnly.toString());
                }
                catch (Exception e) {
                    price = 0;
                }
                // A zero result triggers fixed fallback values only for premium_1mon (5) and
                // premium_1year (45); any other SKU stays at 0 and is not tracked. A null price
                // string skips this whole block, so no fallback applies in that case.
                if (price == 0) {
                    // fall back to fixed prices for the main premium SKUs
                    if ("premium_1mon".equals(internalSku)) {
                        price = 5;
                    }
                    if ("premium_1year".equals(internalSku)) {
                        price = 45;
                    }
                }
            }
            // skip tracking if price is zero
            if (price != 0) {
                // The transaction and the item are both recorded in USD with the parsed amount,
                // whatever currency the price string used. The two zero amounts are passed as
                // fixed values.
                AnalyticsTracker.trackTransaction(transactionKey,
                        paymentProvider,
                        price,
                        0.0,
                        0.0,
                        "USD");
                AnalyticsTracker.trackItem(transactionKey,
                        "premium",
                        skuInternal,
                        intentSource,
                        price,
                        1L,
                        "USD");
            }
        }
        catch (Throwable thr)
        {
            // Any failure, including in the analytics calls, is logged and swallowed, so tracking
            // never affects the purchase flow.
            LOGGER.logError("ignore", thr);
        }
    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices()
    {
        // Emits once, when the billing service connects. The synchronous overload runs inside the
        // connection callback and performs the mapping download and the price query there.
        SingleOnSubscribe<Map<String, Price>> source = new SingleOnSubscribe<Map<String, Price>>()
        {
            @Override
            public void subscribe(final SingleEmitter<Map<String, Price>> e)
                    throws Exception
            {
                BillingServiceClient client = new BillingServiceClient()
                {
                    @Override
                    public boolean invoke(InAppBillingService service2)
                    {
                        // Work is skipped when the subscriber has already disposed, so a late
                        // connection does not trigger a fetch.
                        if (!e.isDisposed())
                        {
                            e.onSuccess(fetchGooglePlaySkuPrices(service2));
                        }
                        return false;
                    }
                };
                BillingUtil.invokeService(Evernote.getAppContext(), true, false, client);
            }
        };
        Single<Map<String, Price>> observable = RxJavaPlugins.onAssembly(new SingleCreate<>(source));
        // Any error, including one thrown by invokeService while subscribing, becomes an empty
        // map, so subscribers never receive onError.
        return observable.onErrorReturn(new Function<Throwable, Map<String, Price>>()
        {
            @Override
            public Map<String, Price> apply(Throwable throwable) throws Exception
            {
                LOGGER.logError("Failed to fetchGooglePlaySkuPrices", throwable);
                return Collections.emptyMap();
            }
        });
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSku, String offerCode) {
        // Builds the tier confirmation screen intent for this account. The SKU and offer code may
        // be null when they come from the fallback path in the other overload.
        return TierSuccessConfirmationActivity.createIntent(context, mAccount, serviceLevel, internalSku, offerCode);
    }
}
