/*
 * Drives the export of a note or material to EverTeam through two HTTP requests, with dialogs in
 * between. startExportFlow checks the activity, guid, network and service level, shows dialog 828
 * and posts the getConnection check. CheckConnectionCallback then leads to the bind reminder, the
 * export confirmation or a retry toast. Confirming calls startExport, which shows a progress
 * dialog held in currentDialog and posts syncImport. ExportCallback later dismisses that dialog
 * and reports failures through this object.
 */
package com.obnevio.c2t

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import app.note.ServiceLevel
import org.jetbrains.anko.alert
import com.evernote.Evernote
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.NetworkUtils
import com.evernote.util.Global
import com.evernote.util.NotificationUtil
import com.evernote.util.ToastUtils
import com.obnevio.library.bean.Material
import com.obnevio.lightnote.R
import com.obnevio.lightnote.util.DisplayUtil
import filetype.isRestrictedExtension
import filetype.isUnsupportedExtension
import app.network.timeout.ErrorLogger
import com.obnevio.library.constants.SyncState

object EverTeamExporter {

    /**
     * Holds the progress dialog from startExport so that both the hide link and ExportCallback can
     * close it. Only one dialog is tracked, and a second export overwrites the reference to the
     * first.
     */
    private var currentDialog: DialogInterface? = null

    /**
     * Type 3 gets the material title and event names, and any other type, for example 2, gets the
     * note ones. Only the positive button calls startExport, and each button logs its click under
     * the same event as the show.
     */
    private fun showExportConfirm(activity: Activity, type: Int, guid: String) {
        val isMaterial = type.isMaterialType()
        val event = if (isMaterial) {
            "material_confirm_export_prompt"
        } else {
            "note_confirm_export_prompt"
        }
        trackC2tEvent(event, "show")

        activity.alert {
            isCancelable = false
            if (isMaterial) {
                titleResource = R.string.confirm_sure_export_material_to_et
            } else {
                titleResource = R.string.confirm_sure_export_note_to_et
            }
            positiveButton(R.string.apply) {
                startExport(activity, type, guid)
                trackC2tEvent(event, "click_ok")
            }
            negativeButton(R.string.cancel) {
                trackC2tEvent(event, "click_cancel")
            }
        }.show()
    }

    /**
     * The hide link uses this method; it does the same work as dismissProgressDialog. Clearing the
     * field after dismissing makes a repeat call do nothing.
     */
    private fun dismissCurrentDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Returns the tag passed to the PRO tier intent. Type 3 gives the material tag, and every
     * other value gives the note tag.
     */
    private fun getExportTrackingTag(type: Int): String {
        return if (type.isMaterialType()) {
            "ctxt_c2t_dialog_exportMaterialToEverTeam"
        } else {
            "ctxt_c2t_dialog_exportNoteToEverTeam"
        }
    }

    internal fun showExportFailed(type: Int) = showExportFailedDialog(type)

    /**
     * A null or empty success body counts as a failure, while a non-empty body shows nothing.
     */
    internal fun showExportFailedIfEmpty(body: String?, type: Int) {
        if (body.isNullOrEmpty()) {
            showExportFailedDialog(type)
        }
    }

    internal fun dismissProgressDialog() {
        currentDialog?.dismiss()
        currentDialog = null
    }

    /**
     * Hiding the dialog does not stop the request, so ExportCallback still runs and can still
     * report a failure.
     */
    private fun startExport(activity: Activity, type: Int, guid: String) {
        val event = if (type.isMaterialType()) {
            "material_exporting_prompt"
        } else {
            "note_exporting_prompt"
        }
        trackC2tEvent(event, "show")

        currentDialog = activity.alert {
            isCancelable = false
            val view = activity.layoutInflater.inflate(R.layout.dialog_c2t_exporting, null)
            view.findViewById<TextView>(R.id.tv_hide).setOnClickListener {
                dismissCurrentDialog()
                trackC2tEvent(event, "click_hide")
            }
            view.findViewById<TextView>(R.id.tv_content).text =
                    Evernote.getEvernoteApplicationContext().getString(R.string.exporting_to_et)
            view.findViewById<TextView>(R.id.tv_num).text =
                    Evernote.getEvernoteApplicationContext().getString(R.string.one_in_total)
            customView = view
        }.show()

        // This request sends type and guid as query parameters and the auth token as a header.
        ErrorLogger.getInstance()
                .post()
                .apply {
                    setUrl(Global.accountManager().account.info().serviceUrl + "/third/businessService/syncImport")
                    addQueryParam("type", type.toString())
                    addQueryParam("guid", guid)
                    addHeader("auth", Global.accountManager().account.authToken)
                }
                .enqueue(ExportCallback(type))
    }

    /**
     * Shows a dialog if the current activity exists and is not finishing; otherwise the same
     * message is posted as a system notification with id 81.
     */
    private fun showExportFailedDialog(type: Int) {
        val event = if (type.isMaterialType()) {
            "material_export_failed"
        } else {
            "note_export_failed"
        }
        trackC2tEvent(event, "show")

        val activity = Global.visibility().currentActivity
        if (activity != null && !activity.isFinishing) {
            ExportFailedDialog(activity)
        } else {
            val context = Evernote.getEvernoteApplicationContext()
            val message = getStringResource(R.string.export_failed)
            NotificationUtil.postNotification(
                    context,
                    Global.accountManager().account,
                    81,
                    ENNotificationsBuilder(context).apply { applyDefaults() }.setContentText(message).build()
            )
        }
    }

    private fun logUpsellEvent(type: Int, event: String) {
        type.trackExportEvent(event)
    }

    /**
     * Logs an upsell step under the tracker's category, labelled with the material tag when the
     * receiver is 3 and with the note tag otherwise. logUpsellEvent only forwards to this method.
     */
    private fun Int.trackExportEvent(event: String) {
        AnalyticsTracker.trackEvent(
                AnalyticsTracker.getCategory(),
                event,
                if (isMaterialType()) {
                    "ctxt_c2t_dialog_exportMaterialToEverTeam"
                } else {
                    "ctxt_c2t_dialog_exportNoteToEverTeam"
                },
                null
        )
    }

    /**
     * Checks run in order: a live activity with a non-empty guid, then network, then service
     * level. Any failing check returns before a request is made.
     */
    fun startExportFlow(activity: Activity?, type: Int, guid: String?) {
        if (activity == null || activity.isFinishing || guid.isNullOrEmpty()) {
            return
        }
        if (NetworkUtils.isOffline(activity)) {
            ToastUtils.showToast(R.string.generic_communications_error)
            return
        }

        // Levels other than PRO and PREMIUM get an upgrade prompt instead of the export. Accepting
        // opens the PRO tier screen, and both choices are logged.
        if (Global.accountManager().account.info().serviceLevel != ServiceLevel.PRO
                && Global.accountManager().account.info().serviceLevel != ServiceLevel.PREMIUM) {
            type.trackExportEvent("saw_upsell")
            activity.alert {
                isCancelable = false
                titleResource = R.string.upgrade_unlock_export_data_to_et
                messageResource = R.string.upgrade_professional_export_data_to_et
                positiveButton(R.string.upgrade) {
                    logUpsellEvent(type, "accepted_upsell")
                    activity.startActivity(
                            DisplayUtil.createTierIntent(Global.accountManager().account, activity, ServiceLevel.PRO, getExportTrackingTag(type))
                    )
                }
                negativeButton(R.string.not_now) {
                    logUpsellEvent(type, "dismissed_upsell")
                }
            }.show()
            return
        }

        // Dialog 828 can only be shown on an EvernoteFragmentActivity, and the callback removes it
        // under the same check.
        if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
            ShowDialog828Action(activity)
        }

        // The earlier isNullOrEmpty check lets guid be used as non-null here. True shows the bind
        // reminder, false shows the confirmation, and null shows a retry toast.
        val checkConnectionCallback: (Boolean?) -> Unit = { unbound: Boolean? ->
            if (activity is EvernoteFragmentActivity && !activity.isFinishing) {
                activity.betterRemoveDialog(828)
            }

            if (unbound == true) {
                trackC2tEvent("unbound_prompt", "show")

                activity.alert(BindEtReminderDialog).show()
            } else if (unbound == false) {
                showExportConfirm(activity, type, guid)

            } else {
                ToastUtils.showToast(R.string.query_failed_retry)
            }
        }

        // This check uses fixed values, type 2 and source 1, and it sends the personal auth token
        // as a query parameter instead of a header.
        ErrorLogger.getInstance()
                .post()
                .apply {
                    setUrl(Global.accountManager().account.info().serviceUrl + "/third/businessService/business/getConnection")
                    addQueryParam("type", 2.toString())
                    addQueryParam("source", 1.toString())
                    addQueryParam("personalAuthToken", Global.accountManager().account.authToken)
                }
                .enqueue(CheckConnectionCallback(checkConnectionCallback))

    }

    /**
     * True only when the c2t check passes, the material synced successfully, and its extension is
     * neither unsupported nor restricted. A null extension is treated as empty.
     */
    fun canExportMaterial(material: Material?): Boolean {
        return isC2tAvailable()
                && material != null
                && (material.syncState == SyncState.SUCCESS.id)
                && !((material.extension ?: "").isUnsupportedExtension()
                || (material.extension ?: "").isRestrictedExtension())
    }

    /**
     * Uses the application context, so it also works in the notification path, where no activity
     * is available.
     */
    fun getStringResource(res: Int): String {
        return Evernote.getEvernoteApplicationContext().getString(res)
    }

    // Type 3 denotes a material; other types are notes
    private fun Int.isMaterialType(): Boolean {
        return this == 3
    }
}
