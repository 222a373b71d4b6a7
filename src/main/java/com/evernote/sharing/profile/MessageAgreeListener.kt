/*
 * Handles a tap on a message's agree control by writing agree value "1" to the message database.
 * Once that succeeds, it updates the in-memory list entry, redraws the row, and then either opens
 * the message's link or posts a reply bean on the app's event bus. Types 1, 2 and 4 take the bus
 * path; every other type takes the link path.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.view.View
import bus.RxBus
import com.evernote.util.Global
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDbHelper
import com.obnevio.websocket.service.WebSocketService
import deeplink.DeepLinkHelper

internal class MessageAgreeListener(
        private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
        private val holder: ProfileMyMessageListFragment.MessageViewHolder,
        private val message: WebSocketReceiveBean,
        private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Either status view being visible means the message was already answered, so repeat taps
        // do nothing.
        if (holder.refusedView.visibility == View.VISIBLE || holder.approvedView.visibility == View.VISIBLE) {
            return
        }
        WebSocketService.resetBadgeCounts()
        WebSocketDbHelper.updateAgree(message.id, "1", object : WebSocketDbHelper.InsertCallback {
            override fun onSuccess() {
                (adapter.fragment.messages[position] as WebSocketReceiveBean).data.agree = "1"
                (adapter.fragment.messages[position] as WebSocketReceiveBean).data.isRead = true
                adapter.notifyItemChanged(position)
                // On the link path, known deep links open directly and return, and other urls are
                // wrapped into an openWebActivity deep link with the url percent-encoded; if there
                // is no url, nothing opens.
                if (message.type != "1" && message.type != "2" && message.type != "4") {
                    val context = adapter.fragment.context
                    if (context == null || message == null) {
                        return
                    }
                    if (!TextUtils.isEmpty(message.data.url)) {
                        val url = message.data.url
                        if (DeepLinkHelper.isKnownDeepLink(url)) {
                            DeepLinkHelper.getIntentForDeepLink(
                                    Global.accountManager().account,
                                    context,
                                    url
                            )?.let { context.startActivity(it) }
                            return
                        }
                        DeepLinkHelper.getIntentForDeepLink(
                                Global.accountManager().account,
                                context,
                                "obnevio://openWebActivity?url=${Uri.encode(url)}"
                        )?.let { context.startActivity(it) }
                    }
                } else {
                    val socketSendBean = WebSocketSendBean()
                    // The send bean copies the received data and keeps the original id and type so
                    // it can be matched to the message; the message is also re-inserted locally,
                    // with no callback, before the bean is posted.
                    socketSendBean.data = WebSocketSendBean.receiveDataToSendData(message.data)
                    socketSendBean.data.agree = "1"
                    // 2是忽略 1是同意
                    socketSendBean.data.clientActionType = 2
                    socketSendBean.id = message.id
                    socketSendBean.type = message.type
                    WebSocketDbHelper.insert(message, null)
                    RxBus.defaultBus().post(socketSendBean)
                }
            }

            // On failure, the list and the row are left unchanged and no link or bean is sent.
            override fun onFailure() {}
        })
    }

}
