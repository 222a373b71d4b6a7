/*
 * Holds the note being shared and asks the shared SharingManager for links and privilege data
 * about it. The constructor builds a ShareNote from the guid and title and lets the account's
 * message util fill it in further; the requests and isCurrentUser read its guid, shardId, title
 * and userId. shareToChannel records the target channel and requests a public link, and shareLink
 * later turns the returned GetPublicLink into a ShareInfo and hands it to ShareManager for that
 * channel. attach registers the presenter on RxBus, and fetchValidSharedPrivilegeList then reports
 * one membership result to the listener and unregisters.
 */
package com.evernote.sharing.profile

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import androidx.annotation.Keep
import app.callback.VarargsCallback
import com.evernote.client.Account
import com.evernote.client.MessageSyncService
import com.evernote.share.model.ShareInfo
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.rxbus.RxBusSubscribe
import content.ContentClasses
import attachment.AttachmentType
import app.remoteconfig.ConfigManager
import bus.RxBus
import app.share.ShareManager
import share.ShareTarget
import profile.sharing.SharingManager
import kotlin.Pair
import java.io.ByteArrayOutputStream

class ProfileSharingPresenter(host: SharingHost, account: Account, guid: String?, title: String?) {
    private val fragment: SharingHost
    val shareNote: MessageSyncService.ShareNote
    private var listener: VarargsCallback? = null
    private var shareChannel: ShareTarget? = null

    init {
        fragment = host
        val note = MessageSyncService.ShareNote()
        note.setGuid(guid)
        note.setTitle(title)
        note.setType(AttachmentType.NOTE)
        account.getMessageUtil().fillShareNote(note, guid)
        shareNote = note
    }

    /**
     * Maps a channel to the name sent with link requests and appended to shared URLs; any other
     * channel, including null, gives "wechat1".
     */
    private fun channelName(channel: ShareTarget?): String {
        return if (channel === ShareTarget.WECHAT) {
            "wechat"
        } else if (channel === ShareTarget.QQ) {
            "qq"
        } else if (channel === ShareTarget.QZONE) {
            "qzone"
        } else if (channel === ShareTarget.WEIBO) {
            "weibo"
        } else if (channel === ShareTarget.CopyLink) {
            "copylink"
        } else if (channel === ShareTarget.Email) {
            "email"
        } else if (channel === ShareTarget.SMS) {
            "sms"
        } else {
            "wechat1"
        }
    }

    /**
     * Registration lets fetchValidSharedPrivilegeList receive its event; that handler unregisters
     * after one event, so attach must be called again to receive another.
     */
    fun attach(listener: VarargsCallback?) {
        val guid = shareNote.guid
        this.listener = listener
        RxBus.getInstance().register(this)
        TextUtils.isEmpty(guid)
    }

    fun shareToChannel(channel: ShareTarget?, option: String?, extraOption: String?) {
        // A null channel requests the link with an empty channel name and leaves shareChannel as
        // it was, so shareLink then uses the earlier channel, or does nothing if none was set.
        if (channel != null) {
            val cName = channelName(channel)
            // Kept so that shareLink sends the returned link to the same target.
            shareChannel = channel
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) {
                    SharingManager.setInstance(SharingManager())
                }
            }
            SharingManager.getInstance()!!.getPublicLink(shareNote.guid, shareNote.shardId, shareNote.title, "0", cName, option, extraOption)
        } else {
            if (SharingManager.getInstance() == null) {
                synchronized(SharingManager::class.java) {
                    SharingManager.setInstance(SharingManager())
                }
            }
            SharingManager.getInstance()!!.getPublicLink(shareNote.guid, shareNote.shardId, shareNote.title, "0", "", option, extraOption)
        }
    }

    fun reportShare(guid: String?, shardId: String?) {
        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }
        // Asks for the contacted-user list of the note given by the arguments, not of shareNote.
        SharingManager.getInstance()!!.fetchContactedUserList(guid, shardId)
    }

    fun sendNote() {
        if (SharingManager.getInstance() == null) {
            synchronized(SharingManager::class.java) {
                SharingManager.setInstance(SharingManager())
            }
        }
        SharingManager.getInstance()!!.fetchSharedPublicLinkPrivilege(shareNote.guid, shareNote.shardId, shareNote.title)
    }

    /**
     * Compares against the userId on shareNote, not against the signed-in account.
     */
    fun isCurrentUser(userId: Int): Boolean {
        return userId == shareNote.userId
    }

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(event: FetchValidSharedPrivilegeList) {
        if (event.code == 200) {
            val beans = event.data.memberships
            listener?.let {
                var isMulti = false
                if (beans.size > 1) {
                    isMulti = true
                }
                // The first value is always false and the second is true only for more than one
                // membership: 2 memberships give (false, true), 1 gives (false, false).
                val p = Pair(false, isMulti)
                it.invoke(p)
            }
        } else {
            listener?.let {
                // Any other reply code reports (false, false).
                val p = Pair(false, false)
                it.invoke(p)
            }
        }
        // Unregisters after the first event, whatever its code.
        RxBus.getInstance().unregister(this)
    }

    fun shareLink(link: GetPublicLink, title: String?) {
        // With no channel recorded by shareToChannel, nothing is shared and the progress is not
        // hidden.
        val channel = shareChannel ?: return
        // With channel QQ, shardId s1 and account userId 42, this appends
        // "&channel=qq&shardId=s1&ownerId=42" to the public link.
        val url: String = link.publicLink + "&channel=" + channelName(channel) + "&shardId=" + shareNote.shardId + "&ownerId=" + Global.accountManager().account
                .userId
        val shareInfo = ShareInfo(link.title, link.content, url, null, link.owner)
        // Mini-program sharing stays on unless remote config sets rte_wxprogram_share_enabled to
        // false.
        val attrib: Boolean = ConfigManager.getInstance().getValue("rte_wxprogram_share_enabled", true)

        // 只有小程序类型的样式的多媒体，微信分享时才能带上小程序信息
        val isWxProgram = link.contentClass?.contains(ContentClasses.MINI_PROGRAM.getKey()) ?: false
        val isWxProgramOpen = attrib
        // The mini-program form is used only for WECHAT, with the flag on and a contentClass
        // holding the MINI_PROGRAM key; a null contentClass counts as not holding it.
        if (shareChannel === ShareTarget.WECHAT && isWxProgramOpen && isWxProgram) {
            shareInfo.wxMiniAppId = link.ma
            shareInfo.wxMiniAppType = 0
            shareInfo.wxMiniAppPath = link.wechatMiniLink
            // Here the title is the caller's, and the target URL is the bare public link without
            // the appended query values.
            shareInfo.title = title
            shareInfo.summary = link.content
            shareInfo.targetUrl = link.publicLink
            shareInfo.enableDisplayMiniAppOnWxMsg()

            // 图片转为bitmap数据
            val bmp: Bitmap =
                (fragment.getActivity().getResources().getDrawable(R.drawable.weixin_mini_app) as BitmapDrawable).getBitmap()
            val outputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            shareInfo.thumbData = outputStream.toByteArray()
            ShareManager.getInstance().share(fragment.getActivity(), shareChannel, shareInfo)
        } else {
            ShareManager.getInstance().share(fragment.getActivity(), shareChannel, shareInfo)
            // Only this branch hides the progress through the host.
            fragment.hideProgress()
        }
    }
}
