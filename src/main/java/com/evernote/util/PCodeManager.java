/*
 * Works out who this device is and offers it the promotions its carrier, model or preload state
 * qualifies for. The singleton constructor runs once and gathers the device details: model and its
 * MD5 hash, MCC and MNC from the SIM operator, a TAC hash from the IMEI, a persisted device id and
 * the preload flag. loadPromos reads promotion definitions once, from cached prefs or a raw
 * resource, and test entries can be appended to them. The Promo inner class matches each
 * definition against those outer fields. Per-promo verified, used and reward state is kept in
 * promo prefs under keys built from the promo key plus the device id, and the service calls in
 * verifyPromo and activate fill and check that state.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import codec.HexCodec;
import app.log.AppLogger;
import app.note.ServiceLevel;
import app.text.CommonUtils;
import app.text.StringUtil2;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.NetworkUtils;
import com.obnevio.lightnote.R;
import com.obnevio.privacy.PrivacyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one set of device details per process, obtained through getInstance. Most list queries are
 * synchronized on the instance because they share the lazily filled cachedPromos and
 * applicablePromos lists.
 */
public class PCodeManager {
  protected static final AppLogger log = AppLogger.forClass(PCodeManager.class);
  /**
   * Set to true when the constructor could not choose a device id because privacy consent was not
   * yet given. updateDeviceIdIfNeeded clears it once an Android-ID-based id has been written.
   */
  private Boolean deviceIdPending = false;
  private Context context;
  /**
   * Promo prefs taken from PromoUtil. Promo reads and writes all of its per-promo keys here.
   */
  protected SharedPreferences prefs;

  protected String mnc;
  protected String mcc;
  private String imei;
  protected String tacHash;
  private String macAddress;
  private String model;
  /**
   * Hex MD5 of model. Promo definitions list model hashes, not plain model names, so matching
   * compares against this value.
   */
  protected String modelHash;
  protected Boolean preloadFlag;
  private String deviceId;
  /**
   * Parsed promo definitions, filled on the first loadPromos call. clearCache does not reset them,
   * so they stay for the life of the instance.
   */
  private List<Promo> cachedPromos;
  /**
   * Result of getApplicablePromos2, kept until clearCache sets it to null.
   */
  private List<Promo> applicablePromos;
  /**
   * Returned by parseStringArray for absent keys. A zero length means "no restriction" in
   * matchesDevice.
   */
  private static final String[] EMPTY_STRINGS = new String[0];
  /**
   * Single-letter JSON keys used inside each promo definition. loadPromos maps "a" to MCC list,
   * "b" to MNC list, "c" to TAC hashes, "i" to model hashes, and the rest to name, key, title,
   * suffix, months, enabled and preload-check.
   */
  protected static final String CONFIG_PREFIX_MCC = "a";
  protected static final String CONFIG_PREFIX_MNC = "b";
  protected static final String CONFIG_PREFIX_TAC = "c";
  protected static final String CONFIG_PREFIX_MODEL = "i";
  protected static final String CONFIG_PREFIX_PROMO_NAME = "d";
  protected static final String CONFIG_PREFIX_PROMO_KEY = "e";
  protected static final String CONFIG_PREFIX_PROMO_TITLE = "f";
  protected static final String CONFIG_PREFIX_PROMO_SUFFIX = "k";
  protected static final String CONFIG_PREFIX_PROMO_MONTHS = "g";
  private static final String CONFIG_PREFIX_PROMO_ENABLED = "h";
  private static final String CONFIG_PREFIX_CHECK_PRELOAD_FLAG = "j";

  /**
   * volatile so that the double-checked lock in getInstance never publishes a half-built instance
   * to another thread.
   */
  private static volatile PCodeManager instance;

  /**
   * Moves the verified and used flags stored under a legacy key (the SIM operator at the only call
   * site) to keys built from the current deviceId field. Each flag is read from p and written to
   * the promo prefs, and then the old key is removed from the app preferences. A flag that is
   * absent under the old key is skipped, so the method does nothing for operators with no stored
   * state.
   */
  public void migrateOldPromo2(String legacyPromoKey, SharedPreferences p) {
    if (PromoUtil.debugMode) app.text.InfoLogHelper.logInfoWithValue("migrateOldPromo(): checking for old to migrate simOperator=", legacyPromoKey, log, null);
    boolean hasVerifiedPromo = p.contains(verifiedPromoKey(legacyPromoKey));
    if (hasVerifiedPromo) {
      if (PromoUtil.debugMode) app.text.InfoLogHelper.logInfoWithValue("migrateOldPromo(): moving verified simOperator=", legacyPromoKey, log, null);
      String key = verifiedPromoKey(deviceId);
      String oldKey = verifiedPromoKey(legacyPromoKey);
      Boolean value = p.getBoolean(oldKey, false);
      PromoUtil.getPromoPrefs(Evernote.getAppContext()).edit().putBoolean(key, value).apply();
      AppPreferences.getPreferences(Evernote.getAppContext()).edit().remove(oldKey).apply();
    }
    boolean hasUsedKey = p.contains(usedPromoKey(legacyPromoKey));
    if (hasUsedKey) {
      if (PromoUtil.debugMode) app.text.InfoLogHelper.logInfoWithValue("migrateOldPromo(): moving used simOperator=", legacyPromoKey, log, null);
      String key = usedPromoKey(deviceId);
      String oldKey = usedPromoKey(legacyPromoKey);
      Boolean value = p.getBoolean(oldKey, false);
      PromoUtil.getPromoPrefs(context).edit().putBoolean(key, value).apply();
      AppPreferences.getPreferences(context).edit().remove(oldKey).apply();
    }
  }

  /**
   * Key whose boolean means the promo was checked with the service. isApplicable, isPending and
   * saveState all read or write it, e.g. key "xyz" gives "PROMO_VERIFIED_xyz".
   */
  protected static String verifiedPromoKey(String legacyPromoKey) {
    return StringUtil2.concat("PROMO_VERIFIED_", legacyPromoKey);
  }

  /**
   * Key whose true value means the promo has been consumed. markUsed sets it, and isPending treats
   * it as done.
   */
  protected static String usedPromoKey(String legacyPromoKey) {
    return StringUtil2.concat("PROMO_USED_", legacyPromoKey);
  }

  /**
   * Reads a JSON array of strings under key. It returns EMPTY_STRINGS when the key is missing or
   * null. With hash set, each element is decoded and re-encoded with HexCodec so that it compares
   * equal to the hashes this class makes with HexCodec.encode. Without hash, null elements stay
   * null.
   */
  private String[] parseStringArray(JSONObject json, String key, boolean hash) throws JSONException {
    if (!json.isNull(key)) {
      JSONArray encodedArray = json.getJSONArray(key);
      String[] arrayToReturn = new String[encodedArray.length()];
      for (int x = 0; x < encodedArray.length(); x++) {
        if (hash) {
          String str = encodedArray.isNull(x) ? null : encodedArray.getString(x);
          arrayToReturn[x] = HexCodec.encode(HexCodec.decode(str));
        } else {
          arrayToReturn[x] = encodedArray.isNull(x) ? null : encodedArray.getString(x);
        }
      }
      return arrayToReturn;
    }
    return EMPTY_STRINGS;
  }


  /**
   * Lazily creates the singleton with the application context, so the instance does not keep a
   * caller's Activity alive. The second null check inside the lock stops two racing threads from
   * both constructing one.
   */
  public static PCodeManager getInstance(Context context) {
    if (instance == null) {
      synchronized (PCodeManager.class) {
        if (instance == null) {
          instance = new PCodeManager(context.getApplicationContext());
        }
      }
    }
    return instance;
  }

  /**
   * The next getInstance call builds a fresh instance, which reruns device detection and drops
   * both promo caches.
   */
  public static void resetInstance() {
    instance = null;
  }

  /**
   * Test overrides are read first. Every later step uses a device value only when the field is
   * still empty, so overrides always win. Failures at any stage are caught and logged, and the
   * constructor still completes, leaving the fields that failed as null.
   */
  @SuppressLint("MissingPermission")
  private PCodeManager(Context context) {
    this.context = context;
    this.prefs = PromoUtil.getPromoPrefs(context);

    if (PromoUtil.debugMode) log.logInfo("PCodeManager - constructing", null);

    try {
      // The local prefs shadows the field. It is the app preference store and is passed to
      // migrateOldPromo2 as the legacy source.
      SharedPreferences prefs = AppPreferences.getPreferences(this.context);

      if (Global.features().isTestFeatureEnabled()) {
        log.logInfo("PCodeManager - pulling information from test preferences for CI/Dev build", null);
        imei = AppPrefs.Test.imeiOverride.getValue();
        mcc = AppPrefs.Test.mccOverride.getValue();
        mnc = AppPrefs.Test.mncOverride.getValue();
        model = AppPrefs.Test.modelOverride.getValue();
        macAddress = AppPrefs.Test.macAddressOverride.getValue();
        preloadFlag = Boolean.valueOf(AppPrefs.Test.preloadFlagOverride.getValue());

        log.logInfo("Overidden device params:", null);

        if (imei != null) log.logInfo("Imei: " + imei, null);
        if (mcc != null) log.logInfo("MCC: " + mcc, null);
        if (mnc != null) log.logInfo("MNC: " + mnc, null);
        if (model != null) log.logInfo("Model: " + model, null);
        if (macAddress != null) log.logInfo("Mac Address: " + macAddress, null);
        if (preloadFlag != null) log.logInfo("Preload flag set? : " + preloadFlag, null);
      }

      TelephonyManager tm = null;
      // TelephonyManager is fetched only after privacy consent. Without it, MCC, MNC and the IMEI
      // route are all skipped.
      if (PrivacyManager.isPrivacyAgreed()) {
        tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
      }
      MessageDigest md = null;

      try {
        md = MessageDigest.getInstance("MD5");
        // The model override is used when set, otherwise Build.MODEL. digest() resets the
        // MessageDigest, so the same md can hash the TAC further down.
        this.model = TextUtils.isEmpty(model) ? Build.MODEL : model;
        this.modelHash = HexCodec.encode(md.digest(model.getBytes("UTF-8")));
      } catch (Exception e) {
        if (PromoUtil.debugMode) log.logError("Error getting model", e);
      }

      String simOperator = null;

      if (tm != null) {
        try {
          simOperator = tm.getSimOperator();
          if (!TextUtils.isEmpty(simOperator)) {
            // The SIM operator is MCC then MNC, e.g. "310260" gives mcc "310" and mnc "260". A
            // string shorter than three characters makes substring throw, and the catch below
            // handles it.
            mcc = TextUtils.isEmpty(mcc) ? simOperator.substring(0, 3) : mcc;
            mnc = TextUtils.isEmpty(mnc) ? simOperator.substring(3, simOperator.length()) : mnc;
          }

          if (TextUtils.isEmpty(mcc) || TextUtils.isEmpty(mnc)) {
            if (PromoUtil.debugMode) log.logInfo("Couldn't get MCC, MNC", null);
          }
          if (PromoUtil.debugMode) log.logInfo("Phone type=" + tm.getPhoneType(), null);
        } catch (Exception e) {
          if (PromoUtil.debugMode) log.logError("PCodeManager()::Couldn't get MCC or MNC", e);
        }
      } else {
        if (PromoUtil.debugMode) log.logInfo("No Telephony Manager", null);
      }

      SharedPreferences promoPrefs = PromoUtil.getPromoPrefs(context);
      // In test mode preloadFlag already holds the override value, so the package check in
      // checkPreloadFlag runs only when the flag is not set.
      if (preloadFlag == null) {
        preloadFlag = checkPreloadFlag(false);
      }

      // A stored device id ends construction early. tacHash is only computed further down, so it
      // stays null on this path.
      if (promoPrefs.contains("DEVICE_ID")) {
        deviceId = promoPrefs.getString("DEVICE_ID", null);
        if (deviceId != null) {
          if (PromoUtil.debugMode) log.logInfo("Using persisted device id", null);
          logDeviceParams();
          return;
        }
      }

      try {
        // The IMEI route needs telephony, the phone permission, a non-empty device id from the
        // system and no MAC address override.
        if (tm != null && PermissionManager.getInstance().hasPermission(Permission.PHONE) && !TextUtils.isEmpty(tm.getDeviceId()) && TextUtils.isEmpty(macAddress)) {
          if (PromoUtil.debugMode) log.logInfo("Went IMEI Route", null);
          // an overridden IMEI takes precedence over the one reported by the device
          String imei = !TextUtils.isEmpty(this.imei) ? this.imei : tm.getDeviceId();
          this.imei = imei;
          if (md != null) {
            // The TAC is the first eight characters of the IMEI, hashed with MD5 and hex-encoded.
            // An IMEI shorter than eight characters throws, the catch below runs, and DEVICE_ID is
            // not written.
            this.tacHash = HexCodec.encode(md.digest(imei.substring(0, 8).getBytes("UTF-8")));
          } else {
            if (PromoUtil.debugMode) log.logError("Message digest was null, so no TAC hash", null);
          }
          if (!TextUtils.isEmpty(this.imei)) {
            // The SIM operator string was the earlier key for promo flags, so flags stored under
            // it are migrated when an IMEI is found.
            migrateOldPromo2(simOperator, prefs);
          } else {
            if (PromoUtil.debugMode) log.logInfo("Couldn't get IMEI", null);
          }
          deviceId = this.imei;
          deviceIdPending = false;
        } else if (!TextUtils.isEmpty(this.imei)) {
          // An IMEI that comes only from the override, with no IMEI route, is marked with a "V1"
          // prefix, e.g. override "123" gives device id "V1123".
          deviceId = "V1" + this.imei;
          deviceIdPending = false;
        } else {
          if (PrivacyManager.isPrivacyAgreed()) {
            log.logDebug("get ANDROID_ID", null);
            deviceId = "V1" + NetworkUtils.getAndroidId();
            deviceIdPending = false;
          } else {
            // Without consent no id is chosen, and updateDeviceIdIfNeeded must be called later to
            // assign one.
            deviceIdPending = true;
          }
        }
        // Persists whatever id was chosen, so later launches take the early return above.
        promoPrefs.edit().putString("DEVICE_ID", deviceId).apply();
      } catch (Exception e) {
        if (PromoUtil.debugMode) log.logError("PCodeManager()::Failed trying to find device id ", e);
      }
    } catch (Exception e) {
      if (PromoUtil.debugMode) log.logError("PCodeManager()::Failed somewhere ", e);
    }
    logDeviceParams();
  }

  /**
   * Lists every definition whose device criteria match. It does not look at verified or used prefs
   * and does not cache the result.
   */
  public synchronized List<Promo> getCandidatePromos() {
    List<Promo> matches = Collections.emptyList();
    try {
      List<Promo> promos = loadPromos(context);
      if (promos == null) {
        return matches;
      }
      matches = new ArrayList<>();
      for (Promo promo : promos) {
        if (promo.matchesDevice()) {
          matches.add(promo);
        }
      }
    } catch (Exception e) {
      log.logError("error getting promos", e);
    }
    return matches;
  }

  /**
   * Finds a definition by its bare promoKey, not by the full per-device key. load() overwrites the
   * shared cached Promo with stored state, and every later caller sees that state.
   */
  public synchronized Promo getPromoByCode(String key) {
    try {
      List<Promo> promos = loadPromos(context);
      if (promos == null) {
        return null;
      }
      for (Promo promo : promos) {
        if (promo.promoKey.equals(key)) {
          promo.load();
          return promo;
        }
      }
    } catch (Exception e) {
      log.logError("error getting promos", e);
    }
    return null;
  }

  /**
   * Starts from the pending promos. With no account info the list is returned unfiltered, and a
   * promo-blocked account gets an empty list. Points-only accounts keep only promos with a
   * positive point value. All other accounts keep only promos with positive premium months, and
   * load() sets those months to -1 when none were stored.
   */
  public synchronized List<Promo> getUnusedApplicablePromos(@NonNull Account account) {
    List<Promo> promos = getUsablePromos();
    AppAccountInfo info = account.getInfo();
    if (info == null) {
      log.logError("Not logged in", null);
      return promos;
    }
    if(info.isPromoBlocked()){
      return new ArrayList<>();
    }
    Iterator<Promo> iter = promos.iterator();
    Promo promo;
    while (iter.hasNext()) {
      promo = iter.next();
      if (info.isPointsOnly()) {
        if (!promo.hasPoints()) {
          iter.remove();
        }
      } else {
        if (promo.getPremiumMonths() <= 0) {
          iter.remove();
        }
      }
    }
    return promos;
  }

  /**
   * Pending means a verified entry exists and the used flag is not true. Each match is loaded with
   * its stored months, points, level and email flag before it is returned.
   */
  public synchronized List<Promo> getUsablePromos() {
    List<Promo> matches = new ArrayList<>();
    try {
      List<Promo> promos = loadPromos(context);
      if (promos == null) {
        return matches;
      }
      for (Promo promo : promos) {
        if (promo.isPending()) {
          promo.load();
          matches.add(promo);
        }
      }
    } catch (Exception e) {
      log.logError("error getting promos", e);
    }
    return matches;
  }

  /**
   * Caches the applicable list on first use. An empty result, including one left by an exception,
   * is cached as well until clearCache runs.
   */
  public synchronized List<Promo> getApplicablePromos2() {
    if (applicablePromos != null) {
      return applicablePromos;
    }
    List<Promo> matches = Collections.emptyList();
    try {
      List<Promo> promos = loadPromos(context);
      if (promos == null) {
        return matches;
      }
      matches = new ArrayList<>();
      for (Promo promo : promos) {
        if (promo.isApplicable()) {
          matches.add(promo);
        }
      }
    } catch (Exception e) {
      log.logError("Couldn't load promos", e);
    }
    applicablePromos = matches;
    return applicablePromos;
  }

  /**
   * Checks if this device matches an account promotion that hasn't been activated yet.
   */
  public boolean hasApplicablePromo() {
    // Any exception while building the list is logged and reported as false, so callers treat
    // errors as "no promo".
    try {
      if (PromoUtil.debugMode) {
        log.logInfo("hasApplicablePromo - getApplicablePromos().size() = " + getApplicablePromos2().size(), null);
      }

      return getApplicablePromos2().size() > 0;
    } catch (Exception e) {
      log.logError("Couldn't check for applicable promos", e);
    }

    return false;
  }

  /**
   * Any exception from the account or list lookup is logged and reported as false.
   */
  public boolean hasUnusedVerifiedApplicablePromo(Account account) {
    try {
      boolean applicable = getUnusedApplicablePromos(account).size() > 0;
      if (PromoUtil.debugMode) log.logDebug("hasUnusedVerifiedApplicablePromo - returning " + applicable, null);

      return applicable;
    } catch (Exception e) {
      log.logError("Couldn't check for unused verified applicable promos", e);
    }

    return false;
  }


  /**
   * Only the applicable list is reset. Promo definitions stay cached until resetInstance.
   */
  public synchronized void clearCache() {
    applicablePromos = null;
  }

  /**
   * Verifies the promo with the service and returns the parsed response code.
   */
  public int verifyPromo(Promo promo) {
    if (!hasApplicablePromo()) {
      return 2;
    }

    try {
      Account activeAccount = Global.accountManager().getAccount();
      AppAccountInfo accountInfo = activeAccount.getInfo();

      if (accountInfo == null) {
        return 3;
      }


      // The full key is promoKey followed by the device id, so the service receives a per-device
      // code.
      String response = EvernoteService.getSession2(context, accountInfo).readPurchaseCodeAction(promo.getPromoFullKey(), promo.suffix, model, preloadFlag, true);
      log.logInfo("Got response:" + response, null);
      return parseActivateResponse(response, promo);

    } catch (Exception e) {
      try {
        ErrorReporter.reportError(e);
      } catch (Exception unused) {
      }
      log.logInfo("Check promotion check failed.", e);
    }

    return 3;
  }

  /**
   * Sends the promo with the final argument set to false. The result comes from
   * parseActivateResponse. retval starts at 3, so an exception anywhere after the applicability
   * check yields 3.
   */
  public int activate(Promo promo) {
    if (!hasApplicablePromo()) {
      if (PromoUtil.debugMode) log.logInfo("activate - no applicable promotion; returning ActivateResponse.Invalid", null);
      return 2;
    }

    int retval = 3;

    try {
      Account activeAccount = Global.accountManager().getAccount();
      AppAccountInfo accountInfo = activeAccount.getInfo();

      if (accountInfo == null) {
        if (PromoUtil.debugMode) log.logInfo("activate - null AppAccountInfo; returning ActivateResponse.Retry", null);
        return 3;
      }

      String response = EvernoteService.getSession2(context, accountInfo).readPurchaseCodeAction(promo.getPromoFullKey(), promo.suffix, model, preloadFlag, false);
      log.logInfo("activate - got response: " + response, null);
      retval = parseActivateResponse(response, promo);

    } catch (Exception exception) {
      log.logInfo("activate - check promotion check failed:", exception);
      try {
        ErrorReporter.reportError(exception);
      } catch (Exception ignored) {
      }
    }

    return retval;
  }

  /**
   * Maps the service responseCode to this class's result codes: -103 to 5, -102 to 4, 100 and 104
   * to 1, 200, 204 and 205 to 6, and anything else to 2. A non-numeric code or an unknown
   * serviceLevel name throws, and the callers turn that into 3.
   */
  private int parseActivateResponse(String response, Promo promo) throws JSONException {
    JSONObject jsonResponse = new JSONObject(response);

    if (jsonResponse.has("dontCacheResponseCode")) {
      // read but not used
      jsonResponse.getBoolean("dontCacheResponseCode");
    }

    int responseCode = Integer.parseInt(jsonResponse.getString("responseCode"));
    switch (responseCode) {
      case -103:
        return 5;
      case -102:
        return 4;
      case 100:
        return 1;
      case 104:
        return 1;
      case 205:
        // 205 marks the promo as an email promo and then runs the same reward parsing as 200 and
        // 204.
        promo.isEmail = true;
        log.logDebug("promo.isEmail = true", null);
        // fall through
      case 204:
      case 200:
        // Reward fields are set only on this Promo object. They reach prefs only when
        // saveState(true) is called.
        if (jsonResponse.has("premiumMonths")) {
          String months = jsonResponse.getString("premiumMonths");
          if (!TextUtils.isEmpty(months)) {
            promo.premiumMonths = Integer.parseInt(months);
          }
        }
        if (jsonResponse.has("pointValue")) {
          String points = jsonResponse.getString("pointValue");
          if (!TextUtils.isEmpty(points)) {
            promo.pointValue = Integer.parseInt(points);
          }
        }
        if (jsonResponse.has("serviceLevel")) {
          String serviceLevelValue = jsonResponse.getString("serviceLevel");
          if (!TextUtils.isEmpty(serviceLevelValue)) {
            promo.serviceLevel = ServiceLevel.valueOf(serviceLevelValue);
          }
        }
        // The test override sets isEmail even when the response did not mark the promo as email.
        if (AppPrefs.Test.forceEmailPromo.getValue()) {
          log.logWarn("DEBUG OPTION ON -- forcing promo as email promo", null);
          promo.isEmail = true;
        }
        return 6;
    }
    return 2;
  }

  private void logDeviceParams() {
    if (!PromoUtil.debugMode) return;

    log.logInfo("PCodeManager::Model Number=" + model, null);
    log.logInfo("PCodeManager::Model Number Hash=" + modelHash, null);
    log.logInfo("PCodeManager::MNC Number=" + mnc, null);
    log.logInfo("PCodeManager::MCC Number=" + mcc, null);
    log.logInfo("PCodeManager::IMEI Number=" + imei, null);
    log.logInfo("PCodeManager::TAC Number=" + tacHash, null);
    log.logInfo("PCodeManager::Mac Address=" + macAddress, null);
    log.logInfo("PCodeManager::DeviceId=" + deviceId, null);
    log.logInfo("PCodeManager::Preload Flag Set?=" + preloadFlag, null);
  }

  /**
   * The result is stored under PRELOAD_FLAG_PREF and reused unless refresh is true. The app counts
   * as preloaded when it is a system app itself, or when it shares a signature with the promo
   * helper package and that package is a system app. If the helper is not installed,
   * checkSignatures does not report a match and step 2 is skipped. On a failure the method returns
   * false and stores nothing, so the next call tries again.
   */
  public static boolean checkPreloadFlag(boolean refresh) {
    SharedPreferences prefs = PromoUtil.getPromoPrefs(Evernote.getAppContext());
    boolean isPreloaded = false;

    if (refresh || !prefs.contains("PRELOAD_FLAG_PREF")) {
      try {
        Context ctx = Evernote.getAppContext();
        final PackageManager pm = ctx.getPackageManager();
        // step 1: am I a system app?
        ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
        isPreloaded = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        if (!isPreloaded) {
          // step 2: am I signed with the same signature as the promo helper, and is the promo helper a system app?
          if (pm.checkSignatures(Evernote.getAppContext().getPackageName(), "com.evernote.promohelper")
              == PackageManager.SIGNATURE_MATCH) {
            ApplicationInfo promohelperAppInfo = pm.getApplicationInfo("com.evernote.promohelper", 0);
            isPreloaded = (promohelperAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
          }
        }
        if (PromoUtil.debugMode) log.logInfo("preload flag = " + isPreloaded, null);
        prefs.edit().putBoolean("PRELOAD_FLAG_PREF", isPreloaded).apply();
      } catch (Throwable e) {
        log.logError("failed to fetch preload flag", e);
      }
    } else {
      isPreloaded = prefs.getBoolean("PRELOAD_FLAG_PREF", false);
      if (PromoUtil.debugMode) log.logInfo("Using persisted preload flag", null);
    }
    return isPreloaded;
  }


  /**
   * Reads the whole stream into a buffer sized by available() and parses it as a JSON array using
   * the platform default charset. The stream is always closed. Any failure returns null.
   */
  private JSONArray readPromosJson(InputStream in) {
    try {
      byte[] promos = new byte[in.available()];
      while (in.read(promos) > 0);
      return new JSONArray(new String(promos));
    } catch (Exception e) {
      log.logError("Error in readPromos", e);
    } finally {
      try {
        if (in != null) in.close();
      } catch (Exception ignored) {
      }
    }
    return null;
  }

  /**
   * Call this once privacy consent has been given. It assigns "V1" plus the Android ID only if the
   * constructor left the id pending, and persists it under DEVICE_ID.
   */
  public void updateDeviceIdIfNeeded() {
    log.logInfo("PCodeManager::updateDeviceIdIfNeeded", null);

    if (deviceIdPending) {
      log.logInfo("PCodeManager::updateDeviceId", null);
      deviceIdPending = false;
      deviceId = CommonUtils.newStringBuilder("V1").append(NetworkUtils.getAndroidId()).toString();
      PromoUtil.getPromoPrefs(context).edit().putString("DEVICE_ID", deviceId).apply();
      androidx.appcompat.view.a_2.appendAndLogDebug(new StringBuilder().append("PCodeManager::DeviceId="), deviceId, log, null);
    }
  }

  /**
   * cachedPromos is assigned before parsing, so if reading fails partway, later calls return the
   * entries added so far instead of trying again. Definitions cached in CACHED_PROMOS take
   * precedence over the bundled raw resource.
   */
  private synchronized List<Promo> loadPromos(Context context) throws Exception {
    if (cachedPromos != null) {
      return cachedPromos;
    }
    cachedPromos = new ArrayList<>();
    JSONArray allPromos;
    JSONArray testPromos;
    SharedPreferences prefs = PromoUtil.getPromoCachePrefs(context);

    if (prefs.contains("CACHED_PROMOS")) {
      String promoData = prefs.getString("CACHED_PROMOS", null);
      allPromos = new JSONArray(promoData);
    } else {
      allPromos = readPromosJson(this.context.getResources().openRawResource(R.raw.status));
    }

    // Test entries from the log directory are appended after the regular definitions, and they are
    // parsed the same way.
    if (Global.features().isTestFeatureEnabled()) {
      testPromos = loadTestPromos();
      if (testPromos != null) {
        for (int x = 0; x < testPromos.length(); x++) {
          log.logDebug("\nAdding test promo:\n" + testPromos.get(x), null);
          allPromos.put(testPromos.get(x));
        }
      }
    }

    for (int x = 0; x < allPromos.length(); x++) {
      // Each entry is parsed inside its own try, so one malformed definition is logged and skipped
      // without dropping the others.
      try {
        JSONObject jsonPromo = allPromos.getJSONObject(x);
        String[] mncs = parseStringArray(jsonPromo, CONFIG_PREFIX_MNC, false);
        String[] mccs = parseStringArray(jsonPromo, CONFIG_PREFIX_MCC, false);
        String[] tacs = parseStringArray(jsonPromo, CONFIG_PREFIX_TAC, true);
        String[] models = parseStringArray(jsonPromo, CONFIG_PREFIX_MODEL, true);
        String name = jsonPromo.isNull(CONFIG_PREFIX_PROMO_NAME) ? null : jsonPromo.getString(CONFIG_PREFIX_PROMO_NAME);
        String promoCode = jsonPromo.isNull(CONFIG_PREFIX_PROMO_KEY) ? null : jsonPromo.getString(CONFIG_PREFIX_PROMO_KEY);
        String title = jsonPromo.isNull(CONFIG_PREFIX_PROMO_TITLE) ? null : jsonPromo.getString(CONFIG_PREFIX_PROMO_TITLE);
        String suffix = jsonPromo.isNull(CONFIG_PREFIX_PROMO_SUFFIX) ? null : jsonPromo.getString(CONFIG_PREFIX_PROMO_SUFFIX);
        // A missing months value becomes 0. A missing enabled or preload-check flag becomes false.
        int initialPremiumMonths = jsonPromo.isNull(CONFIG_PREFIX_PROMO_MONTHS) ? 0 : jsonPromo.getInt(CONFIG_PREFIX_PROMO_MONTHS);
        boolean enabledFlag = !jsonPromo.isNull(CONFIG_PREFIX_PROMO_ENABLED) && jsonPromo.getBoolean(CONFIG_PREFIX_PROMO_ENABLED);
        boolean checkPreloadFlag = !jsonPromo.isNull(CONFIG_PREFIX_CHECK_PRELOAD_FLAG) && jsonPromo.getBoolean(CONFIG_PREFIX_CHECK_PRELOAD_FLAG);
        cachedPromos.add(new Promo(suffix, mncs, mccs, tacs, models, name, promoCode, title, initialPremiumMonths, enabledFlag, checkPreloadFlag));
      } catch (Exception io) {
        log.logError("Couldn't parse promo::", io);
      }
    }

    return cachedPromos;
  }

  /**
   * Looks for test_promo.json in the log directory. It returns null when the file is absent or
   * cannot be opened or parsed.
   */
  private JSONArray loadTestPromos() {
    JSONArray testPromos = null;
    try {
      String filePath = Global.file().getLogDir() + "/test_promo.json";
      if (PromoUtil.debugMode) log.logDebug("looking for test file in " + filePath, null);
      File file = new File(filePath);

      if (file.exists()) {
        testPromos = readPromosJson(new FileInputStream(file));
      }
    } catch (FileNotFoundException e) {
      if (PromoUtil.debugMode) log.logError("Couldn't load test promos due to fnfe", null);
    }

    return testPromos;
  }

  /**
   * Prefix for the flag that hide() writes, followed by the full promo key.
   */
  protected static final String PROMO_HIDDEN_KEY_EXPRESSION = "PROMO_HIDDEN_";

  String getModel() {
    return model;
  }

   /**
    * An inner class, so every key and match reads the outer instance's device id, MCC, MNC, hashes
    * and preload flag.
    */
   public class Promo {
    String suffix;
    private String[] mncs;
    private String[] mccs;
    private String[] tacs;
    private String[] models;
    protected boolean isEmail;
    public boolean isTest;
    private boolean checkPreloadFlag;
    public String promoName;
    String promoKey;
    public String title;
    protected int premiumMonths;
    protected ServiceLevel serviceLevel;
    protected int pointValue;
    private boolean enabledFlag;

    /**
     * Leaves every matching array and the promo key unset. createTestPromo fills in the fields it
     * needs.
     */
    public Promo(ServiceLevel serviceLevel) {
      this.serviceLevel = serviceLevel;
    }

    protected Promo(String suffix, String[] mncs, String[] mccs, String[] tacs, String[] models,
                    String promoName, String promoKey, String title, int premiumMonths,
                    boolean isEnabled, boolean checkPreloadFlag) {
      this.suffix = suffix;
      this.mncs = mncs;
      this.mccs = mccs;
      this.tacs = tacs;
      this.models = models;
      this.promoName = promoName;
      this.promoKey = promoKey;
      this.title = title;
      this.premiumMonths = premiumMonths;
      this.enabledFlag = isEnabled;
      this.checkPreloadFlag = checkPreloadFlag;
      // -1 means no point value is known yet. hasPoints only counts values above zero.
      this.pointValue = -1;
    }

    public int getPremiumMonths() {
      return this.premiumMonths;
    }

    public int getPointValue() {
      return pointValue;
    }

    @NonNull
    public String getPromoFullKey() {
      // Per-device identity of the promo, e.g. promoKey "abc" and device id "V1xyz" give
      // "abcV1xyz". All stored state, equals and hashCode depend on it.
      return this.promoKey + PCodeManager.this.getDeviceId();
    }

    public boolean hasPoints() {
      return pointValue > 0;
    }

    /**
     * Writes a true flag under PROMO_HIDDEN_ plus the full key.
     */
    public void hide() {
      PCodeManager.this.prefs.edit()
          .putBoolean(PROMO_HIDDEN_KEY_EXPRESSION + getPromoFullKey(), true)
          .apply();
    }

    @Override
    public boolean equals(Object o) {
      if (o instanceof Promo) {
        Promo other = (Promo) o;
        // Equality uses the full key only, which keeps it consistent with hashCode.
        return other.getPromoFullKey().equals(getPromoFullKey());
      }
      return false;
    }

    /**
     * Requires a device match and a verified flag that is not stored as false. A promo never sent
     * to saveState counts as applicable, and so does one saved as verified. Only saveState(false)
     * excludes it.
     */
    boolean isApplicable() {
      if (!matchesDevice()) {
        return false;
      }

      boolean applicable = PCodeManager.this.prefs.getBoolean(PCodeManager.verifiedPromoKey(getPromoFullKey()), true);
      if (PromoUtil.debugMode && !applicable) {
        log.logInfo(CommonUtils.newStringBuilder("Promo: ").append(this.promoKey).append(" not applicable").toString(), null);
      }

      return applicable;
    }

    public boolean isEmail() {
      return this.isEmail;
    }

    public boolean isPlus() {
      return this.serviceLevel == ServiceLevel.PLUS;
    }

    @Override
    public int hashCode() {
      return getPromoFullKey().hashCode();
    }

    /**
     * Each criterion with a non-empty list must match. TAC and model together form a single
     * criterion, so when either list is set, a match on either one is enough. A preload-check
     * promo also needs a true preloadFlag. For example, mccs {"310"} with empty mncs and only
     * model hashes set matches a device with mcc "310" whose model hash is listed, and rejects mcc
     * "311". A promo with every list empty and no preload check matches every device.
     */
    boolean matchesDevice() {
      boolean isSetMNC = mncs.length > 0;
      boolean isSetMCC = mccs.length > 0;
      boolean isSetTAC = tacs.length > 0;
      boolean isSetModel = models.length > 0;
      boolean isSetCheckPreloadFlag = checkPreloadFlag;
      boolean containsMNC = isSetMNC && Arrays.asList(mncs).contains(PCodeManager.this.mnc);
      boolean containsMCC = isSetMCC && Arrays.asList(mccs).contains(PCodeManager.this.mcc);
      boolean containsTAC = isSetTAC && Arrays.asList(tacs).contains(PCodeManager.this.tacHash);
      boolean containsModel = isSetModel && Arrays.asList(models).contains(PCodeManager.this.modelHash);
      boolean containsPF = isSetCheckPreloadFlag &&
          PCodeManager.this.preloadFlag != null &&
          PCodeManager.this.preloadFlag;

      if (PromoUtil.debugMode) {
        log.logInfo(app.text.TrackingTextHelper.newBuilder("isPromoApplicable -", " prefix=").append(promoKey)
            .append(" containsMCC=").append(containsMCC ? "YES" : "NO")
            .append(" containsMNC=").append(containsMNC ? "YES" : "NO")
            .append(" containsTAC=").append(containsTAC ? "YES" : "NO")
            .append(" containsModel=").append(containsModel ? "YES" : "NO")
            .append(" containsPreloadFlag=").append(containsPF ? "YES" : "NO")
            .append(" isSetMCC=").append(isSetMCC ? "YES" : "NO")
            .append(" isSetMNC=").append(isSetMNC ? "YES" : "NO")
            .append(" isSetTAC=").append(isSetTAC ? "YES" : "NO")
            .append(" isSetModel=").append(isSetModel ? "YES" : "NO")
            .append(" isSetCheckPreloadFlag=").append(isSetCheckPreloadFlag ? "YES" : "NO")
            .toString(), null);
      }
      boolean promoIsApplicable = !((!containsMCC && isSetMCC) ||
          (!containsMNC && isSetMNC) ||
          ((isSetTAC || isSetModel) && (!containsTAC && !containsModel)) ||
          (!containsPF && isSetCheckPreloadFlag));

  if (PromoUtil.debugMode && promoIsApplicable) {
    log.logInfo("isPromoApplicable - **************** MATCH ****************", null);
  }

  return promoIsApplicable;
    }

    /**
     * True once a verified entry exists and the used flag is not true. markUsed ends the pending
     * state.
     */
    boolean isPending() {
      return PCodeManager.this.prefs.contains(PCodeManager.verifiedPromoKey(getPromoFullKey())) &&
          !PCodeManager.this.prefs.getBoolean(PCodeManager.usedPromoKey(getPromoFullKey()), false);
    }

    boolean isEnabled() {
      return enabledFlag;
    }

    /**
     * Reloads reward state stored by saveState. Values that were never stored come back as -1, and
     * the email flag comes back as false. When no level is stored, e.g. points -1 and months 12,
     * the level falls back to PREMIUM.
     */
    protected Promo load() {
      String promoKey = getPromoFullKey();
      this.pointValue = PCodeManager.this.prefs.getInt("PROMO_POINTS_" + promoKey, -1);
      this.premiumMonths = PCodeManager.this.prefs.getInt("PROMO_MONTHS_" + promoKey, -1);
      String serviceLevelValue = PCodeManager.this.prefs.getString("PROMO_SERVICE_LEVEL_" + promoKey, null);
      if(!TextUtils.isEmpty(serviceLevelValue)) {
        this.serviceLevel = ServiceLevel.valueOf(serviceLevelValue);
      }
      else if (this.pointValue < 0 && this.premiumMonths > 0) {
        // promos stored without a service level but with premium months are treated as premium
        this.serviceLevel = ServiceLevel.PREMIUM;
      }
      this.isEmail = PCodeManager.this.prefs.getBoolean("PROMO_IS_EMAIL_" + promoKey, false);
      return this;
    }

    public void markUsed() {
      PCodeManager.this.prefs.edit().putBoolean(PCodeManager.usedPromoKey(getPromoFullKey()), true).apply();
    }

    /**
     * Writes every change through one editor with a single apply. With verified false, only the
     * verified flag is written, as false, which makes isApplicable reject the promo. With verified
     * true, months, points, level (when set) and the email flag are also stored.
     */
    void saveState(boolean verified) {
      String fullPromoKey = getPromoFullKey();
      SharedPreferences.Editor editor = PCodeManager.this.prefs.edit();
      if (verified) {
        editor.putInt(StringUtil2.concat("PROMO_MONTHS_", fullPromoKey), this.premiumMonths);
        editor.putInt(StringUtil2.concat("PROMO_POINTS_", fullPromoKey), this.pointValue);
        if(serviceLevel != null) {
          editor.putString(StringUtil2.concat("PROMO_SERVICE_LEVEL_", fullPromoKey), serviceLevel.name());
        }
        editor.putBoolean(StringUtil2.concat("PROMO_IS_EMAIL_", fullPromoKey), this.isEmail);
      }
      editor.putBoolean(PCodeManager.verifiedPromoKey(fullPromoKey), verified).apply();
    }

    @Override
    public String toString() {
      return suffix + ", " + promoKey + ", " + title + ", " + premiumMonths + ", " + pointValue;
    }
  }

  /**
   * Returns null while a migration check is pending or when test options are off. Otherwise it
   * builds an unmatched promo, e.g. key "test_promotion_PLUS" with 99 premium months.
   */
  public Promo createTestPromo(ServiceLevel serviceLevel) {
    if (Evernote.needsMigrationCheck() ||
        !Global.features().isTestOptionsEnabled()) {
      return null;
    }
    Promo test = new Promo(serviceLevel);
    test.promoKey = CommonUtils.newStringBuilder("test_promotion_").append(serviceLevel.name()). toString();
    test.premiumMonths = 99;
    test.title = "Test Options";
    test.isTest = true;
    return test;
  }

  /**
   * Null until a device id is chosen. This happens when consent is still pending, or when the
   * constructor failed before DEVICE_ID was written.
   */
  protected String getDeviceId() {
    return this.deviceId;
  }

  /**
   * Builds a semicolon-separated agent string of device details, with labels that reuse the config
   * key letters: b for MNC, a for MCC, i for model hash and c for TAC hash, followed by device_id
   * and preload. Each helper call gets a value, a separator and the next label, and the preload
   * flag is appended last.
   */
  public String getOemUserAgent() {
    StringBuilder stringBuilder = CommonUtils.newStringBuilder("b/");
    app.text.ValueTextHelper.appendThree(stringBuilder, this.mnc, "; ", "a/");
    app.text.ValueTextHelper.appendThree(stringBuilder, this.mcc, "; ", "i/");
    app.text.ValueTextHelper.appendThree(stringBuilder, this.modelHash, "; ", "c/");
    app.text.ValueTextHelper.appendThree(stringBuilder, this.tacHash, "; ", "device_id/");
    app.text.ValueTextHelper.appendThree(stringBuilder, this.deviceId, "; ", "preload/");
    stringBuilder.append(this.preloadFlag);
    if (PromoUtil.debugMode) {
      log.logInfo(CommonUtils.newStringBuilder("getOEMUserAgent - returning: ").append(stringBuilder.toString()).toString(), null);
    }
    return stringBuilder.toString();
  }
}
