package com.evernote.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.Evernote

/** Keeps the referrer that the store hands over at install; registration sends the code it carries. */
class ReferralTrackingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.getStringExtra("referrer")?.let { prefs(context).edit().putString("referrer", it).apply() }
    }

    companion object {
        /** The referrer's parameters that carry a referral code, in the order they are read. */
        @JvmField
        val REFERRAL_CODES = arrayOf("code", "utm_campaign")

        private fun prefs(context: Context) = context.getSharedPreferences("referral", Context.MODE_PRIVATE)

        /** The code of the install's referrer; without one, the given code. */
        @JvmStatic
        fun resolveReferralCode(code: String?): String? {
            val referrer = prefs(Evernote.getAppContext()).getString("referrer", null) ?: return code
            val parameters = Uri.parse("?$referrer")
            return REFERRAL_CODES.firstNotNullOfOrNull { parameters.getQueryParameter(it) } ?: code
        }
    }
}
