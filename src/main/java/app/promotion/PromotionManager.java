/*
 * Talks to the remote service about promotions and marketing cards for an account and records the
 * results in local settings and registries. Status and shown reports go through the account
 * session and must run off the main thread; promotionsShown2 starts its own thread and queues a
 * PromotionsShownSyncTask whenever the call yields null. The marketing card refresh stores the
 * first unclicked banner's pid, images, URL and label into AccountRegistry. It then either runs an
 * update check through MarketingCardListener when the URL is an update URL, or forces the
 * promotion card shown through CardManager. The promotion list path removes update-URL banners and
 * hands them to ReinsertListener, which puts them back once the update check finishes.
 */
package app.promotion;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.api.ClientContext;
import app.api.MarketingCardRequest;
import app.api.NoticeItem;
import app.api.PromotionBanner;
import app.api.UserStoreClient;
import app.gate.UserAgentInterceptor;
import app.log.AppLogger;
import app.note.LocationConfigType;
import app.requests.Promotion;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.edam.EdamClientFactory;
import com.evernote.client.Account;
import com.evernote.client.AccountRegistry;
import com.evernote.client.AppSettings;
import com.evernote.client.EvernoteService;
import com.evernote.client.VersionChecker;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messages.CardManager;
import com.evernote.messages.Cards;
import com.evernote.sync.PromotionsShownSyncTask;
import com.evernote.sync.SyncQueue;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.AppUpdateUtils;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.HttpHelper;

import deeplink.DeepLinkHelper;

import errors.IdentifierException;
import errors.NoteSpec;
import errors.ParameterException;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class PromotionManager {

    protected static final AppLogger LOG = new AppLogger(PromotionManager.class.getSimpleName(), null);
    public static final int NO_FLAGS = 0x00;

    /**
     * Results from promotionsShown2 arrive on its worker thread, through onResult on success or
     * onComplete on failure, and exactly one of the two is called.
     */
    public interface ListCallback {
        void onResult(List<Promotion> promotions);

        void onComplete();
    }

    /**
     * Completion signal for the promotion list path, fired by ReinsertListener after the update
     * check.
     */
    public interface Callback {
        void onComplete();
    }

    @Nullable
    public static List<Promotion> getPromotionStatusSynchronous(Account account, List<String> promoIds) {
        // Guards against use on the main thread, since the session call below blocks.
        NetworkUtils.checkNotOnMainThread();

        // Returns null for an empty id list, a missing or inactive account, or any exception from
        // the session call, so a null result cannot tell these cases apart.
        if (CollectionUtils.isEmptyCollection(promoIds)) {
            LOG.logWarn("getPromotionStatusSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }

        if (account == null || !account.isActive()) {
            LOG.logWarn("getPromotionStatusSynchronous - accountInfo is null; returning null", null);
            return null;
        }

        try {
            return EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo()).getPromotionStatus(promoIds);
        } catch (NoteSpec e) {
            LOG.logError("getPromotionStatusSynchronous - EDAMSystemException thrown: ", e);
            LOG.logError("getPromotionStatusSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name(), null);
        } catch (Exception e) {
            LOG.logError("getPromotionStatusSynchronous - exception thrown: ", e);
        }
        return null;
    }

    /**
     * Builds a new mutable list on each call, so callers may change it without affecting later
     * calls.
     */
    public static List<String> getSelectedSkuIds() {
        return new ArrayList<>(Arrays.asList("selected_plus", "selected_premium", "selected_plus_mo", "selected_plus_yr", "selected_premium_mo", "selected_premium_yr"));
    }

    /**
     * Exact, case-sensitive membership test; null or unknown SKUs give false.
     */
    public static boolean isPlusSku(String sku) {
        List<String> plusList = new ArrayList<>(Arrays.asList("selected_plus", "selected_plus_mo", "selected_plus_yr"));
        return plusList.contains(sku);
    }

    public static boolean isPremiumSku(String sku) {
        List<String> premiumList = new ArrayList<>(Arrays.asList("selected_premium", "selected_plus_mo", "selected_plus_yr", "selected_premium_mo", "selected_premium_yr"));
        return premiumList.contains(sku);
    }

    public static NoticeItem fetchMarketingCard(Account account) {
        // The account must be non-null; a disabled marketing flag or an empty service URL returns
        // null before any network call.
        if (!account.getInfo().isMarketingEnabled()) {
            return null;
        }
        LOG.logDebug("refreshAndSaveMarketingCard", null);
        NoticeItem noticeItem = null;
        String host = account.getInfo().getServiceUrl();
        if (TextUtils.isEmpty(host)) {
            return noticeItem;
        }
        try {
            // Any failure while creating the client or fetching the card is printed and swallowed,
            // leaving the result null.
            UserStoreClient userStoreClient = EdamClientFactory.create(host, new File(Global.file().getLogDir()));
            String authToken = account.getInfo().getAuthToken();
            noticeItem = userStoreClient.getMarketingCard(authToken, NetworkUtils.getDeviceIdentifier());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return noticeItem;
    }


    public static void promotionsShown2(final Account account, final List<String> promoIds, final ListCallback callback) {
        // The callback is held weakly so the worker thread does not keep it alive; if it has been
        // collected by the time the call finishes, the result is dropped silently.
        final WeakReference<PromotionManager.ListCallback> callbackRef = new WeakReference<>(callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Promotion> promotions = promotionsShownSynchronous(account, promoIds);
                // Null covers inactive accounts, empty id lists and failed calls alike, and each
                // of them enqueues a retry task built from the ids and the account.
                if (promotions == null) { //syncing will be done at a later time
                    LOG.logError("promotionsShown() - promotionsShown API call failed, creating SyncTask", null);
                    PromotionsShownSyncTask task = new PromotionsShownSyncTask(PromotionsShownSyncTask.constructJSON(new JSONObject(), promoIds, account));
                    SyncQueue.enqueue(task);
                }

                // The callback runs on this worker thread, not on the main thread.
                ListCallback callback = callbackRef.get();
                if (callback != null) {
                    if (promotions != null) {
                        callback.onResult(promotions);
                    } else {
                        callback.onComplete();
                    }
                }
            }
        }).start();
    }

    /**
     * Resync version that doesn't create a sync request on failure
     */
    public static List<Promotion> promotionsShownSynchronous(Account account, List<String> promoIds) {
        // Unlike the status call, this checks the account before the ids and catches Throwable
        // rather than Exception, so even errors end as a null result that is also sent to
        // ErrorReporter.
        NetworkUtils.checkNotOnMainThread();

        if (account == null || !account.isActive()) {
            LOG.logWarn("promotionsShownSynchronous - accountInfo is null; returning null", null);
            return null;
        }

        if (CollectionUtils.isEmptyCollection(promoIds)) {
            LOG.logWarn("promotionsShownSynchronous - promotionsIds list is empty; returning null", null);
            return null;
        }
        List<Promotion> result = null;
        try {
            // A debug preference forces the failure path, which exercises the sync-task fallback
            // in promotionsShown2.
            if (AppPrefs.Debug.failPromotionsShown.value()) {
                throw new Exception("Deliberately failing promotions shown.");
            }

            result = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo()).promotionsShown(promoIds);
        } catch (NoteSpec e) {
            LOG.logError("promotionsShownSynchronous - EDAMSystemException thrown: ", e);
            LOG.logError("promotionsShownSynchronous - EDAMSystemException.errorCode =  " + e.getErrorCode().name(), null);
            ErrorReporter.report(e);
        } catch (Throwable e) {
            LOG.logError("promotionsShownSynchronous - exception thrown: ", e);
            ErrorReporter.report(e);
        }

        return result;
    }

    /**
     * Fetches the marketing entry info and stores it in the app settings.
     *
     * @return true on success, false for any failure
     */
    public static boolean refreshMarketingInfo(Account account) {
        if (!account.getInfo().isMarketingEnabled()) {
            return false;
        }

        LOG.logDebug("refreshAndSaveMarketingInfo", null);

        String host = account.getInfo().getServiceUrl();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        JSONObject jsonObject = null;


        // Posts a form to a fixed action under the account's service URL, carrying the device
        // identifier and, if the session yields one, the auth token. A failed token lookup is
        // printed, and the request is then sent without the auth field.
        Request.Builder request = HttpHelper.newRequestBuilder(host + "/GoldFishInterface.action?getMarketingPromotionActivityEntry=true");

        FormBody.Builder builder = new FormBody.Builder().add("deviceIdentifier", NetworkUtils.getDeviceIdentifier());

        try {
            builder.add("auth", EvernoteService.getSessionForAccount(account).getAuthenticationToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        FormBody body = builder.build();
        request.method("POST", body);

        try {
            // A failed request is tracked as a list miss and returns false without touching the
            // settings.
            jsonObject = HttpHelper.executeForJson(request.build());
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsTracker.trackEvent("list_miss", "list_miss_request", "goldfish_miss_event", null);
            LOG.logError("get marketing Info data error", null);
        }

        if (jsonObject == null) {
            return false;
        }

        AppSettings settings = AppSettings.getInstance();
        // Missing keys give false or an empty string from optBoolean and optString, and those
        // defaults are stored as they are.
        boolean isShow = jsonObject.optBoolean("IsShow");
        settings.setShowEntry(isShow);

        jsonObject.optBoolean("IsShowNew");
        String text = jsonObject.optString("Text");
        settings.setEntryText(text);

        jsonObject.optString("PicUrl");
        String picX2Url = jsonObject.optString("PicX2Url");
        settings.setEntryPicUrl(picX2Url);

        jsonObject.optString("EntryEvent");
        return true;
    }

    public static boolean refreshMarketingCard(Account account) {
        // CARD and ANDROID_TOP differ only in which registry instance is written and whether it is
        // saved; see refreshAndSaveMarketingCard.
        return refreshAndSaveMarketingCard(account, LocationConfigType.CARD);
    }

    public static boolean refreshMarketingCardForAndroidTop(Account account){
        return refreshAndSaveMarketingCard(account, LocationConfigType.ANDROID_TOP);
    }

    /**
     * Fetches the marketing cards and stores the first one not clicked yet.
     *
     * @return whether a card is stored for the given location
     */
    public static boolean refreshAndSaveMarketingCard(Account account, LocationConfigType locationConfigType) {
        if (!account.getInfo().isMarketingEnabled()) {
            return false;
        }
        LOG.logDebug("refreshAndSaveMarketingCard ", null);
        String host = account.getInfo().getServiceUrl();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        List<PromotionBanner> data = null;
        try {
            // The request carries the location, the device identifier, the user agent, the session
            // token and a fixed version string.
            UserStoreClient userStoreClient = EdamClientFactory.create(host, new File(Global.file().getLogDir()));
            MarketingCardRequest listMoreClickRequest = new MarketingCardRequest();
            listMoreClickRequest.setLocationConfigType(locationConfigType);
            String deviceId = NetworkUtils.getDeviceIdentifier();
            listMoreClickRequest.setDeviceIdentifier(deviceId);
            listMoreClickRequest.setUserAgent(UserAgentInterceptor.buildUserAgent());
            String session = EvernoteService.getSessionForAccount(account).getAuthenticationToken();
            listMoreClickRequest.setAuthToken(session);
            listMoreClickRequest.setVersion("1.2.6");
            data = userStoreClient.getMarketingPromotionCardV4(listMoreClickRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are sorted into three analytics labels: NameNotFoundException counts as a
            // version miss, transport, IO and JSON errors as a request miss, and everything else,
            // including token lookup failures, as a token miss. In every case data stays null, so
            // the registry keeps whatever it held before.
            if (e instanceof PackageManager.NameNotFoundException) {
                AnalyticsTracker.trackEvent("card_miss", "card_miss_version", "goldfish_miss_event", null);
                e.printStackTrace();
                LOG.logError("refreshAndSaveMarketingCard PackageManager NameNotFoundException" + e, null);
            } else if (e instanceof TTransportException || e instanceof IOException || e instanceof JSONException) {
                AnalyticsTracker.trackEvent("card_miss", "card_miss_request", "goldfish_miss_event", null);
                LOG.logError("get marketingCard data error", null);
            } else {
                e.printStackTrace();
                AnalyticsTracker.trackEvent("card_miss", "card_miss_token", "goldfish_miss_event", null);
                LOG.logError("refreshAndSaveMarketingCard authenticationToken error " + e, null);
            }
        }
        LOG.logDebug("promo_clicked_ids: " + AppPrefs.promoClickedIds.value(), null);
        if (data != null && data.size() > 0) {
            // store the first card that was not clicked yet
            for (PromotionBanner card : data) {
                LOG.logDebug("return_result_pid: " + card.getPid(), null);
                // Clicked ids are compared as strings against each card's pid. For example, if
                // pids 12 and 15 are returned and 12 was already clicked, card 15 is stored.
                if (!AppPrefs.promoClickedIds.value().contains(card.getPid())) {
                    AccountRegistry accountRegistry;
                    if (locationConfigType == LocationConfigType.CARD) {
                        accountRegistry = AccountRegistry.getInstance();
                    } else {
                        // CARD writes through getInstance and other locations through
                        // getSynchronizedInstance; the same choice is made again before the
                        // return.
                        accountRegistry = AccountRegistry.getSynchronizedInstance();
                    }
                    // Integer.parseInt runs outside the try, so a non-numeric pid throws
                    // NumberFormatException to the caller.
                    accountRegistry.setPid(Integer.parseInt(card.getPid()));
                    card.getBackGroundColor();
                    card.getDueDate();
                    card.getPageBannerUrl();
                    accountRegistry.setImageUrl(card.getPageBannerX2Url());
                    accountRegistry.setUrl(card.getUrl());
                    accountRegistry.setTrackingLabel(card.getEventLabel());
                    card.getDarkModePageBannerUrl();
                    accountRegistry.setDarkImageUrl(card.getDarkModePageBannerX2Url());
                    card.getDarkModebackGroundColor();
                    break;
                }
            }
        }
        // The next two checks always read getInstance, whatever the location. An update URL defers
        // the decision to an asynchronous update check handled by MarketingCardListener; any other
        // URL forces the promotion card shown now, unless its pid is already clicked.
        if (AccountRegistry.getInstance() != null && DeepLinkHelper.isUpdateUrl(AccountRegistry.getInstance().getUrl())) {
            AppUpdateUtils.checkForUpdate(Evernote.getAppContext(), new MarketingCardListener(account));
        }

        if (AccountRegistry.getInstance() != null && !DeepLinkHelper.isUpdateUrl(AccountRegistry.getInstance().getUrl())) {
            if (!AppPrefs.promoClickedIds.value().contains(String.valueOf(AccountRegistry.getInstance().getPid()))) {
                CardManager.getInstance().setState(Cards.CardType.PROMOTION_CARD, Cards.State.FORCE_SHOWN, false);
                CardManager.getInstance().commit();
            }
        }

        AccountRegistry accountRegistry;
        if (locationConfigType == LocationConfigType.CARD) {
            accountRegistry = AccountRegistry.getInstance();
        } else {
            accountRegistry = AccountRegistry.getSynchronizedInstance();
        }
        if (locationConfigType == LocationConfigType.ANDROID_TOP){
            // Only ANDROID_TOP persists the registry here.
            accountRegistry.save();
        }
        // Any non-zero pid counts as success, including one left over from an earlier call when
        // this fetch failed or every card was already clicked.
        return accountRegistry.getPid() != 0;
    }

    static void blockPromotionCard() {
        // Writes and commits only when the state changes, so repeated calls cost nothing.
        if (CardManager.getInstance().getState(Cards.CardType.PROMOTION_CARD) != Cards.State.BLOCKED) {
            CardManager.getInstance().setState(Cards.CardType.PROMOTION_CARD, Cards.State.BLOCKED, false);
            CardManager.getInstance().commit();
        }
    }

    public static List<PromotionBanner> refreshAndSaveMarketingPromotionList(Account account, final Callback callback) throws VersionChecker.UnsupportedClientVersionException, ParameterException, NoteSpec,
            IdentifierException, TException {
        LOG.logDebug("refreshAndSaveMarketingPromotionList", null);

        ClientContext marketingPromotionRequest = new ClientContext();
        // requireNonNull makes a null account fail with NullPointerException before any remote
        // call; session and remote failures propagate as the declared exceptions.
        marketingPromotionRequest.setAuthToken(EvernoteService.getSessionForAccount(Objects.requireNonNull(account)).getAuthenticationToken());
        marketingPromotionRequest.setDeviceIdentifier(NetworkUtils.getDeviceIdentifier());
        marketingPromotionRequest.setUserAgent(UserAgentInterceptor.buildUserAgent());
        marketingPromotionRequest.setVersion("1.2.6");

        List<PromotionBanner> data = EvernoteService.getSessionForAccount(account).getUserStoreClient().getMarketingPromotionActivityListV3(marketingPromotionRequest);
        if (data == null || data.size() == 0) {
            return null;
        }
        if (data.size() != 0) {
            // cards with an update URL are taken out and put back once the update check has finished
            SparseArray removedCards = new SparseArray();
            // Walking backwards keeps the lower indices valid while removing, so each key in
            // removedCards is the card's position in the original list.
            for (int i = data.size() - 1; i >= 0; i--) {
                final PromotionBanner card = data.get(i);
                if (card != null && DeepLinkHelper.isUpdateUrl(card.getUrl())) {
                    removedCards.put(i, card);
                    data.remove(card);
                }
            }
            if (removedCards.size() > 0) {
                // The returned list is the same object that ReinsertListener later refills, so
                // callers see the removed cards come back after a successful update check. When no
                // card has an update URL, no check runs and the callback is never invoked from
                // here.
                AppUpdateUtils.checkForUpdate(Evernote.getAppContext(), new ReinsertListener(removedCards, data, callback));
            }
        }
        return data;
    }
}
