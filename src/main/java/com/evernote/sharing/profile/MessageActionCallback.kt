/*
 * Reacts to the database confirming a stored message update. It marks the tapped message read in
 * the fragment's list, redraws that row, then picks an action from the message's type string. Gift
 * messages copy a code and open a link, reply types pass the note guid and shard to the fragment's
 * reply helpers, and link-bearing types open either a known deep link or a web page. The list
 * entry at the captured position and the captured message are treated as the same item, so the
 * list must not shift between the click and this callback.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDbHelper
import deeplink.DeepLinkHelper
import app.log.AppLogger
import org.json.JSONObject

internal class MessageActionCallback(
        private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
        private val position: Int,
        private val message: WebSocketReceiveBean
) : WebSocketDbHelper.InsertCallback {
    override fun onSuccess() {
        AppLogger.info("ProfileMyMessageListFragment success.....")
        (adapter.fragment.messages[position] as WebSocketReceiveBean).data.isRead = true
        adapter.notifyItemChanged(position)
        if ("12" == message.type) {
            try {
                // Missing keys come back from optString as empty strings instead of throwing,
                // while malformed customData throws into the catch below, which skips both the
                // clipboard copy and the navigation.
                val jsonObject =
                        JSONObject((adapter.fragment.messages[position] as WebSocketReceiveBean).data.customData)
                val code = jsonObject.optString("giftCode")
                val url = jsonObject.optString("link")
                NetworkUtils.copyToClipboard(null, code)
                ToastUtils.makeToast(R.string.copy_to_clipboard_success, Toast.LENGTH_LONG).show()
                if (DeepLinkHelper.isKnownDeepLink(url)) {
                    // Known deep links open in-app with the fragment's account; any other link
                    // goes through a cookie-carrying web intent built on the host activity.
                    adapter.fragment.startActivity(
                            DeepLinkHelper.getIntentForDeepLink(adapter.fragment.account, adapter.fragment.requireContext(), url)
                    )
                } else {
                    ProfileMyMessageListFragment.logger().logInfo("ProfileMyMessageListFragment updateIsRead url = $url", null)
                    adapter.fragment.startActivity(
                            WebActivity.createCookieIntent(adapter.fragment.getHostActivity(), Uri.parse(url), true, true)
                    )
                }
            } catch (e: Exception) {
                ProfileMyMessageListFragment.logger().logError("ProfileMyMessageListFragment updateIsRead e = " + e.message, null)
            }
            // This return keeps type 12 out of the type checks that follow.
            return
        }
        if (message.type == "1" || message.type == "5") {
            if (message != null && message.data != null) {
                val noteGuid = message.data.guid
                val nsGuid = message.data.shard
                ProfileMyMessageListFragment.sendReply(adapter.fragment, noteGuid, nsGuid)
            }
        } else if (message.type == "20") { //回复文字
            val noteGuid = message.data.guid
            val nsGuid = message.data.shard
            val customData = message.data.customData
            ProfileMyMessageListFragment.sendReplyWithText(adapter.fragment, noteGuid, nsGuid, customData)
        } else if (message.type == "2") {
            // only read the msg
        } else if (message.type == "4") { //webactivity in app
            if (message.data != null && !TextUtils.isEmpty(message.data.url)) {
                if (DeepLinkHelper.isKnownDeepLink(message.data.url)) { //inner
                    adapter.fragment.startActivity(
                            DeepLinkHelper.getIntentForDeepLink(adapter.fragment.account, adapter.fragment.requireContext(), message.data.url)
                    )
                } else {
                    adapter.fragment.startActivity(
                            WebActivity.createPlainUrlIntent(adapter.fragment.context, Uri.parse(message.data.url))
                    )
                }
            } else {
                // With no url, the user is sent to the home page instead.
                adapter.fragment.context!!.startActivity(HomePageActivity.createIntent(adapter.fragment.context, 0, ""))
            }
        } else {
            // Every remaining type lands here; it uses the global account rather than the
            // fragment's, and getIntentForDeepLink may return null, in which case ?.let starts
            // nothing.
            val context = adapter.fragment.context
            if (context != null && message != null && !TextUtils.isEmpty(message.data.url)) {
                val url = message.data.url
                if (DeepLinkHelper.isKnownDeepLink(url)) {
                    DeepLinkHelper.getIntentForDeepLink(Global.accountManager().account, context, url)
                            ?.let { context.startActivity(it) }
                } else {
                    // Other links are opened through the in-app web page
                    DeepLinkHelper.getIntentForDeepLink(
                            Global.accountManager().account,
                            context,
                            "obnevio://openWebActivity?url=${Uri.encode(url)}"
                    )?.let { context.startActivity(it) }
                }
            }
        }
    }

    /**
     * A failed update only logs; the row keeps its unread state and no action runs.
     */
    override fun onFailure() {
        AppLogger.info("ProfileMyMessageListFragment failed.....")
    }

}
