package com.obnevio.profile.dialog

import android.app.AlertDialog
import android.net.Uri
import com.evernote.util.Global
import com.obnevio.lightnote.R
import com.obnevio.profile.db.ProfileRepository

/**
 * Asks, over the visible screen, whether to join the group a profile link names
 * (yxbj://profile/joinGroup?guid=…&shard=…&userId=…); joining brings what the group shares into
 * this account.
 */
class ProfileJoinDialog(private val schemeUrl: String) {

    fun show() {
        val activity = Global.visibility().currentActivity ?: return
        val uri = Uri.parse(schemeUrl)
        AlertDialog.Builder(activity)
            .setMessage(R.string.profile_join_message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.profile_join) { dialog, _ ->
                ProfileRepository.loadProfile(
                    uri.getQueryParameter("guid"), uri.getQueryParameter("shard"),
                    uri.getQueryParameter("userId")?.toIntOrNull() ?: 0,
                    object : ProfileRepository.Callback {
                        override fun onComplete() {
                            dialog.dismiss()
                        }
                    })
            }
            .show()
    }
}
