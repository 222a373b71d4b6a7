/*
 * Manages promotion codes. It downloads a JSON list of promos at most once per interval, checks
 * the list's shape, caches it in a separate preferences file, and checks each applicable promo's
 * eligibility, sending a local broadcast when a promo is enabled or disabled. startPromoCheck runs
 * a manual activation behind a wait dialog on a background thread. refreshPromos runs the periodic
 * path: it calls downloadNewPromos2, then walks the manager's applicable promos. The promoManager
 * field is shared state that is created lazily and set to null whenever a new list is cached, so
 * later calls rebuild it; preference lookups first run migratePreferences.
 */
package com.evernote.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.client.Account
import com.evernote.client.AppAccountInfo
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.engine.oem.OEMEngine
import com.evernote.messages.CardManager
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.landing.PromoEducationActivity
import component.ComponentRegistry
import buildinfo.BuildInfo
import okhttp3.internal.Util
import app.log.AppLogger
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONArray

open class PromoUtil {
    /**
     * Created lazily from an application context and set to null by downloadNewPromos2 after a new
     * list is cached, so code that may follow a download fetches it again.
     */
    @JvmField
    protected var promoManager: PCodeManager? = null

    @JvmField
    var promoTag: String? = null
    @JvmField
    var promoCode: String? = null

    /**
     * Volatile so that a write from one thread is seen by others; startPromoCheck sets it and then
     * copies it into a local before checking whether the activity is still alive.
     */
    @JvmField
    @Volatile
    protected var promoActivity: PromoEducationActivity? = null

    /**
     * Binds the activity that shows the promo dialogs.
     *
     * @param activity
     */
    open fun setActivity(activity: PromoEducationActivity?) {
        promoActivity = activity
    }

    /**
     * Shows the wait dialog and starts the promo activation on a background thread.
     */
    open fun startPromoCheck(activity: PromoEducationActivity, promo: PCodeManager.Promo?, iMsg: Int) {
        // Resolved before the test-promo check and handed to the activation task together with
        // this object.
        val promoFormatter: PluralFormatter = ComponentRegistry.instance.get(
            activity, PluralFormatterProvider::class.java)
            .pluralFormatter
        // A test promo ends the call here, with no dialog and no activation thread.
        if (promo?.isTest == true) return
        promoActivity = activity
        if (promoManager == null) {
            // Built from the application context, so the manager does not hold on to the activity.
            promoManager = PCodeManager.getInstance(promoActivity!!.applicationContext)
        }
        // Copied to a local because the volatile field could change between the liveness checks
        // and the showDialog call.
        val current = promoActivity
        if (current != null && !current.isFinishing && !current.isDestroyedOrExiting()) {
            // Dialog 828 is shown only on a live activity; a finishing or destroyed activity skips
            // the dialog, but the activation below still starts.
            current.showDialog(828)
        }
        // Runs on a plain new thread, so this method returns at once.
        Thread(PromoActivationTask(this, promo, iMsg, promoFormatter)).start()
    }

    /**
     * Re-checks the applicable promos at most once a day while the network is available.
     */
    open fun refreshPromos(context: Context?, info: AppAccountInfo?, syncEnabled: Boolean) {
        // A null account info, or an account with promo checks disabled, makes the call a no-op.
        if (info == null) return
        if (info.isPromoCheckDisabled()) return
        // From here on context must be non-null; the !! throws once info has passed the checks
        // above.
        migratePreferences(context!!)
        val promoPrefs = getPromoPrefs(context)
        val now = System.currentTimeMillis()
        val lastChecked = promoPrefs
            .getLong("PROMO_CODE_LAST_SERVER_CHECKED", 0)
        // A missing timestamp reads as 0, so a device that has never checked passes this test;
        // with a stored value, the check runs once lastChecked plus daysToMillis(1) has been
        // reached.
        val notchecked = lastChecked + DateTimeUtils.daysToMillis(1) <= now
        val needsChange = notchecked && !NetworkUtils.isNetworkUnavailable(context)
        if (needsChange) {
            // The timestamp is saved before any work, so a failure below still waits for the next
            // interval unless status 3 in applyPromoStatus removes it.
            promoPrefs.edit().putLong("PROMO_CODE_LAST_SERVER_CHECKED", now).apply()
            // This call keeps its own download timestamp, so it may skip the download even when
            // the check itself runs.
            downloadNewPromos2(info.getAccount(), context, false)
            // Fetched after the download because caching a new list sets promoManager to null.
            if (promoManager == null) promoManager = PCodeManager.getInstance(context)
            for (promo in promoManager!!.getApplicablePromos2()) {
                // Only promos without a verified key in the manager's preferences are checked
                // again.
                if (!promoManager!!.prefs.contains(
                        PCodeManager.verifiedPromoKey(promo.getPromoFullKey()))) {
                        // With syncEnabled the checks run one after another on the calling thread;
                        // otherwise each promo gets its own thread, so several verifications can
                        // run at once.
                        if (syncEnabled) {
                            applyPromoStatus(context, promoPrefs, promo)
                        } else {
                            Thread(Runnable { applyPromoStatus(context, promoPrefs, promo) }).start()
                        }
                } else {
                    if (debugMode) LOG.d("Promo already checked", null)
                }
            }
        }
    }

    /**
     * Works out one promo's status and acts on it. A non-empty promoName goes straight to 6
     * without calling verifyPromo. Status 6 saves the promo as enabled, resets the
     * feature-discovery flag, clears the manager cache, broadcasts the enabled action and
     * refreshes the cards. Statuses 5, 4 and 2 save it as disabled and broadcast the disabled
     * action. Status 3 only removes the check timestamp, and any other value changes nothing.
     */
    protected open fun applyPromoStatus(context: Context, promoPrefs: SharedPreferences, promo: PCodeManager.Promo) {
        val manager = LocalBroadcastManager.getInstance(context)
        val status: Int =
            if (promo.promoName != null && promo.promoName!!.isNotEmpty()) 6
            else promoManager!!.verifyPromo(promo)
        if (debugMode) {
            LOG.i("checkApplicablePromos()::prefix+id=" + promo.getPromoFullKey() + " + Model=" + promoManager!!.getModel(), null)
        }
        // Status codes as returned by verifyPromo
        when (status) {
            6 -> {
                AnalyticsTracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Eligible", 1L)
                promo.saveState(true)
                // Setting it to false makes feature discovery count as not yet viewed once the
                // promo is enabled.
                AppPreferences.getPreferences(context).edit()
                    .putBoolean("feature_discovery_viewed", false).apply()
                promoManager!!.clearCache()
                manager.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_ENABLED"))
                CardManager.getInstance().refreshMessages(false, false)
            }
            5, 4, 2 -> {
                AnalyticsTracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Invalid", 1L)
                promo.saveState(false)
                manager.sendBroadcast(Intent("com.obnevio.action.ACTION_PROMO_DISABLED"))
            }
            // With the timestamp removed, the next refreshPromos reads 0 and passes the
            // once-per-interval test at once.
            3 -> {
                AnalyticsTracker.trackEvent("internal_android_promotion", "checkApplicablePromos", "Retry", 1L)
                // Clear the last checked to recheck it
                promoPrefs.edit().remove("PROMO_CODE_LAST_SERVER_CHECKED").apply()
            }
            else -> {}
        }
    }

    /**
     * Fetches the promo list from getStatusUrl and caches it only when it passes verifyStatusJson.
     * Any error, including a non-success code or a null body, is caught and logged, and the old
     * cache and manager stay untouched.
     */
    open fun downloadNewPromos2(account: Account?, context: Context, ignoreDownloadFrequency: Boolean) {
        val promoPrefs = getPromoPrefs(context)
        // The download is skipped when the network is unavailable, or when ignoreDownloadFrequency
        // is false and lastChecked plus daysToMillis(1) is still ahead of now; with
        // ignoreDownloadFrequency true, a connected device always downloads.
        val now = System.currentTimeMillis()
        val lastChecked = promoPrefs
            .getLong("PROMOS_LAST_DOWNLOADED", 0)

        // Download promos no more than once a day
        if (!ignoreDownloadFrequency
            && lastChecked + DateTimeUtils.daysToMillis(1) > now
            || NetworkUtils.isNetworkUnavailable(context)
        ) {
            if (debugMode) {
                val reason = if (lastChecked + DateTimeUtils.daysToMillis(1) > now) {
                    "too soon"
                } else {
                    "no network"
                }
                LOG.i("downloadNewPromos(): $reason", null)
            }
            return
        }
        // Stored before the request, so a failed or invalid download still counts toward the
        // interval.
        app.text.AppStringHelper.putLongPref(promoPrefs, "PROMOS_LAST_DOWNLOADED", now)
        var responseBody: ResponseBody? = null
        try {
            val promos = getStatusUrl(account)
            if (debugMode) {
                LOG.i("downloadNewPromos(): trying to download with URL: $promos", null)
            }
            // execute() blocks until the response arrives, so this method takes as long as the
            // request does.
            val response: Response = Global.httpClient().newCall(HttpHelper.newRequestBuilder(promos).build())
                .execute()
            // Kept in the outer variable so the finally block can close it on every path.
            responseBody = response.body()
            if (!response.isSuccessful) {
                throw Exception(
                    "Failed to retrieve status JSON url, HTTP Response code: " + response.code())
            }
            if (responseBody == null) {
                throw Exception("Failed to retrieve status JSON url, response body was null")
            }
            val data: String = responseBody.string()
            if (debugMode) {
                LOG.i("downloadNewPromos(), downloaded promos$data", null)
            }
            if (verifyStatusJson(data)) {
                if (debugMode) {
                    LOG.i("downloadNewPromos(), verified downloaded promos", null)
                }

                // Written only after validation, and into the cache file rather than
                // PromoUtil.pref.
                getPromoCachePrefs(context).edit().putString("CACHED_PROMOS", data)
                    .apply()

                // Drop the manager so it is rebuilt from the new promos
                PCodeManager.resetInstance()
                promoManager = null
            }
        } catch (e: Exception) {
            LOG.e("Couldn't Download new JSON Status", null)
            if (debugMode) {
                LOG.e(" ", e)
            }
        } finally {
            // Runs on success and on failure; a null body, as when the request itself throws, is
            // ignored.
            Util.closeQuietly(responseBody)
        }
    }

    /**
     * Checks only the shape of the list: a top-level array of objects, each with string arrays a,
     * b and c, strings d, e and f, an int g and, if present, a boolean h. Each value is read and
     * thrown away just so that a missing key, or a value that cannot be read as that type, throws;
     * the catch turns that into false. An empty array "[]" passes, and extra keys are ignored.
     */
    open fun verifyStatusJson(data: String?): Boolean {
        try {
            val promoList = JSONArray(data)
            var i = 0
            val l = promoList.length()
            while (i < l) {
                val entry = promoList.getJSONObject(i)
                val models = entry.getJSONArray("a")
                var j = 0
                val k = models.length()
                while (j < k) {
                    models.getString(j)
                    j++
                }
                val prefixes = entry.getJSONArray("b")
                var j2 = 0
                val k2 = prefixes.length()
                while (j2 < k2) {
                    prefixes.getString(j2)
                    j2++
                }
                val promoCodes = entry.getJSONArray("c")
                var j3 = 0
                val k3 = promoCodes.length()
                while (j3 < k3) {
                    promoCodes.getString(j3)
                    j3++
                }
                entry.getString("d")
                entry.getString("e")
                entry.getString("f")
                entry.getInt("g")
                if (entry.has("h")) {
                    entry.getBoolean("h")
                }
                i++
            }
        } catch (e: Exception) {
            if (debugMode) {
                LOG.e("promo verification failed", e)
            }
            LOG.e("verifyStatusJSON failed", null)
            return false
        }
        return true
    }

    /**
     * An activation's result code (1 to 6) to the case of the activation task's switch: 5 to retry
     * (3), 6 on success, 4 for an invalid code (2), 2 when ineligible (4), 3 when in use (5).
     */
    object ResultSwitchMap {
        /**
         * Position code - 1 holds the case: code 4 reads indices[3] = 2, and code 1 maps to case
         * 1.
         */
        @JvmField
        val indices = intArrayOf(1, 4, 5, 2, 3, 6)
    }

    companion object {
        @JvmField
        protected val LOG = AppLogger.forClass(PromoUtil::class.java)
        /**
         * Fixed when the class loads: true for internal builds or when the build info has a
         * non-empty testBuild property. It gates the detailed logging in this class.
         */
        @JvmField
        val debugMode = Global.features().isInternalBuild()
            || !TextUtils.isEmpty(BuildInfo.getInstance(Evernote.getAppContext())
                                                                            .getProperty("testBuild"))
        /**
         * Keys in the app preferences that start with any of these are moved by
         * migratePreferences; POINTS and MONTHS keys are copied as ints and the rest as booleans.
         */
        val PROMO_PREFIXES = arrayOf(
            "PROMO_USED_",
            "PROMO_VERIFIED_",
            "PROMO_HIDDEN_",
            "PROMO_POINTS_",
            "PROMO_MONTHS_",
            "PROMO_SERVICE_LEVEL_",
            "PROMO_IS_EMAIL_")
        /**
         * Held only in process memory, so it empties when the process ends; membership follows
         * Promo's equals and hashCode, and null is never added.
         */
        private val activatedPromos: MutableSet<PCodeManager.Promo?> = HashSet<PCodeManager.Promo?>()

        /*
     * PromoUtil.pref contains only Promos-related and App State items; all Cached Promos data is stored in
     * PromoUtilCache.pref.
     */
        @JvmStatic
        fun getPromoPrefs(context: Context): SharedPreferences {
            // Migration runs first on every lookup and does its work only while one of its two
            // trigger keys is present.
            migratePreferences(context)
            return context.getSharedPreferences(
                "PromoUtil.pref", Context.MODE_PRIVATE)
        }

        /*
     * PromoUtilCache.pref contains all Cached Promos-related data.
     */
        @JvmStatic
        fun getPromoCachePrefs(context: Context): SharedPreferences {
            migratePreferences(context)
            return context.getSharedPreferences(
                "PromoUtilCache.pref", Context.MODE_PRIVATE)
        }

        /**
         * Gets the full URL to the Promotion status JSON file from the server.
         *
         * @param account The account to get the URL for.
         * @return The URL to the file.
         */
        fun getStatusUrl(account: Account?): String {
            // The stage file is used when staging is enabled for the given account; otherwise the
            // production file name is used.
            return if (Global.features().isStageEnabled(account)) {
                "https://update.vendor.example/public/android/" + "status_stage.json"
            } else {
                "https://update.vendor.example/public/android/" + "status.json"
            }
        }

        @JvmField
        var promoChecked: Boolean = false
        /**
         * Runs only while the app preferences hold the last-check timestamp or PromoUtil.pref
         * still holds a cached list. It copies the timestamp into PromoUtil.pref and moves the
         * cached list into PromoUtilCache.pref, taking the app preferences' copy first. It also
         * moves every key with a promo prefix, then deletes the moved keys from the app
         * preferences.
         */
        private fun migratePreferences(context: Context) {
            val appPrefs =
                AppPreferences.getPreferences(context.applicationContext)
            var utilPrefs = context.getSharedPreferences(
                "PromoUtil.pref", Context.MODE_PRIVATE)
            if (appPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED")
                || utilPrefs.contains("CACHED_PROMOS")
            ) {
                val promoCachePrefs = context.getSharedPreferences(
                    "PromoUtilCache.pref", Context.MODE_PRIVATE)
                val utilEdit = utilPrefs.edit()

                // All Promos items:
                if (appPrefs.contains("PROMO_CODE_LAST_SERVER_CHECKED")) {
                    val value = appPrefs.getLong(
                        "PROMO_CODE_LAST_SERVER_CHECKED", 0)
                    utilEdit.putLong(
                        "PROMO_CODE_LAST_SERVER_CHECKED",
                        value)
                }

                // Cached Promos items:
                if (appPrefs.contains("CACHED_PROMOS")) {
                    promoCachePrefs.edit().putString(
                        "CACHED_PROMOS",
                        appPrefs.getString("CACHED_PROMOS", null))
                            .apply()
                } else if (utilPrefs.contains("CACHED_PROMOS")) {
                    promoCachePrefs.edit().putString(
                        "CACHED_PROMOS",
                        utilPrefs.getString("CACHED_PROMOS", null))
                            .apply()
                    // Removed here only when the list came from PromoUtil.pref; the removal takes
                    // effect with the utilEdit apply below.
                    utilEdit.remove("CACHED_PROMOS")
                }

                // Move all App State (VERIFIED, USED, POINTS, etc.) prefs into the promo prefs.
                val allKeys: MutableMap<String?, out Any?> = appPrefs.getAll() as MutableMap<String?, out Any?>
                val prefsKeys = ArrayList<String?>()
                for (k in allKeys.keys) {
                    for (pref in PROMO_PREFIXES) {
                        if (k!!.startsWith(pref)) {
                            // The stored type is chosen by prefix: getInt for points and months,
                            // getBoolean otherwise, each with a default for a missing value.
                            if (pref == "PROMO_POINTS_" || pref == "PROMO_MONTHS_") {
                                utilEdit.putInt(k, appPrefs.getInt(k, 0))
                            } else {
                                utilEdit.putBoolean(k, appPrefs.getBoolean(k, false))
                            }
                            // No prefix is the start of another, so each key is recorded once.
                            prefsKeys.add(k)
                        }
                    }
                }
                // Applied before the app preferences are cleared, so the copies exist before the
                // originals are removed.
                utilEdit.apply()

                // Remove promo items, now that they have been migrated, from app prefs.
                val appEdit = appPrefs.edit()
                for (k in prefsKeys) {
                    appEdit.remove(k)
                }
                appEdit.remove("PROMO_CODE_LAST_SERVER_CHECKED")
                    .remove("CACHED_PROMOS")
                    .apply()
            }
        }

        /**
         * Records a promo in the in-memory activated set; a null promo is only logged, and adding
         * the same promo twice leaves one entry.
         */
        fun markPromoActivated(promo: PCodeManager.Promo?) {
            if (promo == null) {
                if (debugMode) {
                    LOG.w("promoActivated - trying to add a null Promo to activated set; aborting", null)
                }
                return
            }
            if (debugMode) {
                LOG.d("promoActivated - adding promo to activated set: $promo", null)
            }
            activatedPromos.add(promo)
        }

        /**
         * Reports whether markPromoActivated recorded this promo in the current process; null
         * always gives false.
         */
        fun hasBeenActivated(promo: PCodeManager.Promo?): Boolean {
            if (promo == null) {
                if (debugMode) {
                    LOG.w("hasPromoBeenActivated - trying to check for null in activated set; returning false", null)
                }
                return false
            }
            val alreadyActivated: Boolean = activatedPromos.contains(promo)
            if (debugMode) {
                LOG.d("hasPromoBeenActivated - alreadyActivated = $alreadyActivated", null)
            }
            return alreadyActivated
        }

        /**
         * Opens PromoEducationActivity with the promo's key as the promo_prefix extra, unless the
         * OEM engine blocks native promo activation; a null promo or a failure to start the
         * activity is dropped without notice.
         */
        fun launchPromoIntent(context: Context, promo: PCodeManager.Promo?) {
            if (debugMode) {
                LOG.d("launchPromoIntent - called", null)
            }
            val blockNativePromoActivation: Boolean = OEMEngine.getInstance().isNativePromoBlocked
            if (blockNativePromoActivation) {
                if (debugMode) {
                    LOG.w("launchPromoIntent - blockNativePromoActivation returned true; aborting", null)
                }
                return
            }
            val r = Runnable {
                val intent: Intent = Intent()
                    .setClass(context, PromoEducationActivity::class.java)
                // A context that is not an activity cannot start an activity without
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                try {
                    if (promo != null) {
                        intent.putExtra("promo_prefix", promo.promoKey)
                        context.startActivity(intent)
                    }
                } catch (ex: Exception) {
                    // ignored
                }
            }

            // Start the activity from the main thread
            if (context is Activity) {
                // Activities run it through runOnUiThread; other contexts run it at once when
                // already on the main looper, or post it there.
                context.runOnUiThread(r)
            } else if (Looper.getMainLooper() == Looper.myLooper()) {
                r.run()
            } else {
                Handler(Looper.getMainLooper()).post(r)
            }
        }

        /**
         * Logs an upgrade action labelled plus or premium by promo.isPlus; quick chooses
         * trackAction, otherwise trackActionWithExtras with no extras. A null promo logs nothing.
         */
        @JvmStatic
        fun trackPromoUpgrade(promo: PCodeManager.Promo?, source: String?, quick: Boolean) {
            if (promo == null) return
            val level = if (promo.isPlus) "rglr_promotion_carousel_plus" else "rglr_promotion_carousel_premium"
            if (quick) {
                AnalyticsTracker.trackAction("upgrade_basic", source, level)
            } else {
                AnalyticsTracker.trackActionWithExtras("upgrade_basic", source, level, null)
            }
        }
    }
}
