package com.evernote.messaging

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evernote.ui.landing.ClaimContactActivity
import com.evernote.ui.landing.TabletClaimContactActivity
import com.evernote.util.DeviceUtils
import com.evernote.util.Global

/**
 * Opens a link that asks the user to claim a contact (an email or phone number someone shared to):
 * the chats' people are read again so that the claimed contact shows under its name, then the
 * claim screen (the tablet's on a tablet) opens with the link.
 */
class ClaimContactUriBrokerActivity : AppCompatActivity() {
    lateinit var messagingHelper: MessagingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Global.component().injectClaimContactActivity(this)
        messagingHelper.refreshCache()
        val claim = if (DeviceUtils.isTablet()) TabletClaimContactActivity::class.java else ClaimContactActivity::class.java
        startActivity(Intent(this, claim).setData(intent.data))
        finish()
    }
}

object ClaimContactUriBrokerActivityInjector {
    @JvmStatic
    fun injectMessagingHelper(activity: ClaimContactUriBrokerActivity, messagingHelper: MessagingHelper) {
        activity.messagingHelper = messagingHelper
    }
}
