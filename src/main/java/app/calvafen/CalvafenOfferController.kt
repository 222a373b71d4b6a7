/*
 * Fetches a discount offer from the account's service at most once per calendar day and shows it
 * as a full-window dialog. requestOffer enqueues a GET with CalvafenOfferCallback, which parses
 * the reply and calls handleOfferResponse. That method stores the offer and calls showOfferDialog
 * on the current activity. The two fields are shared state: the close and click listeners call
 * dismissDialog, and CalvafenDismissListener then clears both fields. Per-account preferences hold
 * the last request time and the last shown group name.
 */
package app.calvafen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import app.network.timeout.ErrorLogger
import com.evernote.AppPreferences
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.widget.AutoFitImageView
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.evernote.ui.winback.WinbackOfferResponse
import com.evernote.util.DateTimeUtils
import com.evernote.util.Global
import com.obnevio.lightnote.R
import app.device.LogcatLogger

object CalvafenOfferController {

    /**
     * Set by handleOfferResponse and read by showOfferDialog and createOfferDialog; null means
     * there is no offer to show.
     */
    private var offerStrategy: WinbackOfferBaseStrategy? = null
    /**
     * A new dialog is built only while this is null, so repeated calls do not stack dialogs until
     * the dismiss listener resets it.
     */
    private var alertDialog: Dialog? = null

    fun requestOffer() {
        if (NetworkUtils.isRestricted(Evernote.getAppContext())) {
            return
        }

        if (!Global.accountManager().account.isSignedIn) {
            return
        }

        // Reads the per-account time of the last request, which is 0 when none has been stored.
        val lastRequestSuccTime = AppPreferences.getLong("calvafen_offer_prefe", buildPrefKey("last_request_calvafen_offer_time"), 0)

        // At most one request per day
        if (lastRequestSuccTime == 0L || !DateTimeUtils.isToday(lastRequestSuccTime)) {

            // The time is saved before the request is sent, so a failed or unanswered request
            // still uses up the day's one attempt.
            AppPreferences.putLong("calvafen_offer_prefe", buildPrefKey("last_request_calvafen_offer_time"), System.currentTimeMillis())

            val resp = ErrorLogger.getInstance().newGetRequest()
            resp.setUrl("${Global.accountManager().account.info().serviceUrl}/third/marketing/calvaFenOffer/clientDiscount")
            resp.addHeader("Cookie", "auth="+Global.accountManager().account.info().authToken.orEmpty())
            resp.addQueryParam("isItunes", "false")
            // The request is asynchronous, so requestOffer returns before any reply arrives.
            resp.enqueue(CalvafenOfferCallback())
        }

    }

    fun handleOfferResponse(offerResponse: WinbackOfferResponse?) {
        offerResponse?.result?.discountInfo?.let { bean ->
            val lastSeenGrade = AppPreferences.getString("calvafen_offer_prefe", buildPrefKey("last_alert_calvafen_offer_grade"), "")
            // An offer whose group matches the last shown group is dropped. For example, if "A"
            // was saved, a reply with group "A" shows nothing, while group "B" shows the dialog.
            if (lastSeenGrade == null || bean.groupName != lastSeenGrade) {
                offerStrategy = bean
                showOfferDialog(Global.visibility().currentActivity)
            }
        }
    }

    /**
     * Returns without showing when there is no live activity, when the note editor is in front, or
     * when no offer is stored; in each case the stored offer is kept.
     */
    fun showOfferDialog(context: Activity?) {
        if (context == null || context.isFinishing) {
            return
        }

        if (context is NewNoteActivity) {
            return
        }

        if (offerStrategy == null) {
            return
        }

        if (LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
            LogcatLogger.log(
                android.util.Log.INFO,
                null,
                null,
                "CalvafenOfferController alert \n" +
                        " discountImageUrl:" + offerStrategy?.discountImageUrl +
                        " \n discountUrl:" + offerStrategy?.discountUrl
            )
        }

        if (alertDialog == null) {
            // A finishing activity leaves alertDialog null, so the listener and show calls below
            // are skipped.
            alertDialog = if (context.isFinishing) {
                null
            } else {
                createOfferDialog(context)
            }
            alertDialog?.setOnDismissListener(CalvafenDismissListener)

            alertDialog?.show()

            trackAlertEvent("show")
            // Saving the group name here is what lets handleOfferResponse skip this group next
            // time.
            AppPreferences.putString("calvafen_offer_prefe", buildPrefKey("last_alert_calvafen_offer_grade"), offerStrategy?.groupName.orEmpty())
        }
    }

    /**
     * Builds a transparent, untitled, full-window dialog from dialog_calvafen_offer. It wires the
     * close icon and, when an offer is stored, the offer image and its click listener.
     */
    private fun createOfferDialog(context: Activity): Dialog? {
        val dialog = Dialog(context)
        val promotionView = (context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater).inflate(R.layout.dialog_calvafen_offer, null)
        dialog.window?.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // requestWindowFeature must run before setContentView, otherwise Android throws once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(promotionView)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        promotionView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(
            CalvafenCloseListener
        )

        offerStrategy?.let { data ->
            val imageView = promotionView.findViewById<AutoFitImageView>(R.id.iv_calvafen_offer)
            val defaultDrawable = R.drawable.icon_calvafen_default
            val imageUrl = data.discountImageUrl
            // A null image URL falls back to the default drawable.
            imageView.setImg(imageUrl ?: defaultDrawable, defaultDrawable)
            val clickListener = CalvafenClickListener(data, promotionView, context)
            imageView.setOnClickListener(clickListener)
        }
        return dialog
    }

    private fun buildPrefKey(key: String): String {
        // Keys are scoped per account; account id 42 gives "42_last_alert_calvafen_offer_grade".
        return Global.accountManager().account.userId.toString() + "_" + key
    }

    /**
     * A dialog that exists but is not showing is left alone, and alertDialog keeps its value.
     */
    fun dismissDialog() {
        if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
        }
    }

    private fun trackAlertEvent(actionType: String) {
        val extrasMap = HashMap<String, String?>()
        // userid is added only for a signed-in account; otherwise the map is sent empty.
        if (Global.accountManager().account.isSignedIn) {
            extrasMap["userid"] = Global.accountManager().account.userId.toString()
        }
        AnalyticsTracker.track("calvafen_offer", "alert_frame", actionType, null, extrasMap)
    }

    fun clearOfferStrategy(nullData: WinbackOfferBaseStrategy?) {
        offerStrategy = null
    }

    fun clearAlertDialog(nullData: Dialog?) {
        alertDialog = null
    }

    /**
     * Records the event under the same category and label as the "show" event.
     */
    fun trackClick(actionType: String) {
        trackAlertEvent(actionType)
    }
}
