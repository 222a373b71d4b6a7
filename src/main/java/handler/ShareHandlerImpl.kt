package handler

import android.app.Activity
import app.share.ShareManager
import com.evernote.share.model.ShareInfo
import com.evernote.ui.helper.NetworkUtils
import com.evernote.ui.helper.ShareUtils
import com.evernote.util.Global
import com.obnevio.lightnote.R
import contract.ShareDialogContract
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import share.ShareTarget

/**
 * Shares the note of a share sheet by its public link, through the app's share channels, and
 * ends the note's public sharing; the sheet hears when either is done.
 */
class ShareHandlerImpl(private val activity: Activity?, private val contract: ShareDialogContract) : ShareHandler {

    override fun isWeChatInstalled(): Boolean = NetworkUtils.isPackageInstalled(activity, "com.tencent.mm")

    override fun isQQInstalled(): Boolean = NetworkUtils.isPackageInstalled(activity, "com.tencent.mobileqq")

    override fun shareToWeChat() = share(ShareTarget.WECHAT)

    override fun share(target: ShareTarget?) {
        val host = activity ?: return
        val guid = contract.getNoteGuid()
        contract.showProcessing()
        doAsync {
            // The note's public link, which starting its public sharing gives (null when that failed).
            val shareUtils = ShareUtils(host, Global.accountManager().account)
            val link = runCatching { shareUtils.startNoteSharing(guid, null) }.getOrNull()
            uiThread {
                contract.hideProcessing()
                if (link == null) {
                    shareUtils.showShareFailure()
                    return@uiThread
                }
                val info = ShareInfo(host.getString(R.string.app_name), null, link, null, null)
                // Copying the link reads it from shareCopyUrl.
                info.shareCopyUrl = link
                if (target == null) {
                    ShareManager.getInstance().shareByCopyLink(host, ShareTarget.CopyLink, info)
                } else {
                    ShareManager.getInstance().share(host, target, info)
                }
                contract.notifyShareFinished()
            }
        }
    }

    override fun stopShare() {
        val host = activity ?: return
        val guid = contract.getNoteGuid()
        contract.showProcessing()
        doAsync {
            ShareUtils(host, Global.accountManager().account).stopNoteSharing(guid, null)
            uiThread {
                if (contract.isDialogActive() == true) {
                    contract.hideProcessing()
                    contract.notifyShareFinished()
                }
            }
        }
    }
}
