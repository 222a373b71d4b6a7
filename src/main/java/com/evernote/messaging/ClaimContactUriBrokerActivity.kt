package com.evernote.messaging

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.evernote.util.Global
import intents.NoteListIntents

/**
 * Opens a link that asks the user to claim a contact (an email or phone number someone shared to):
 * the chats' people are read again so that the claimed contact shows under its name, then the
 * notes open with the link.
 */
class ClaimContactUriBrokerActivity : AppCompatActivity() {
    lateinit var messagingHelper: MessagingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Global.component().injectClaimContactActivity(this)
        messagingHelper.refreshCache()
        startActivity(NoteListIntents.createAllNotesIntent(this).setData(intent.data))
        finish()
    }
}

object ClaimContactUriBrokerActivityInjector {
    @JvmStatic
    fun injectMessagingHelper(activity: ClaimContactUriBrokerActivity, messagingHelper: MessagingHelper) {
        activity.messagingHelper = messagingHelper
    }
}
