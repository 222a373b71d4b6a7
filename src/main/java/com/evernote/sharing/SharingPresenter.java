package com.evernote.sharing;

import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account;
import com.evernote.client.NoteShareClient;
import com.evernote.messaging.MessageParticipant;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.ShareUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.log.AppLogger;
import profile.sharing.SharingManager;

/**
 * Sharing of one note: the note, its notebook and the linked notebook it is kept in, reached
 * through the account's note-sharing session.
 */
public class SharingPresenter extends NewSharingPresenter {
    protected final ShareUtils shareUtils;
    protected final NetworkUtils networkUtils;
    protected final PluralFormatter pluralFormatter;
    protected final NoteShareClient session;
    @Nullable
    protected final String notebookGuid;
    protected final boolean isLinked;

    public SharingPresenter(AppLogger logger, ShareUtils shareUtils, NetworkUtils networkUtils,
                            PluralFormatter pluralFormatter, NoteShareClient session, Account account,
                            @Nullable String noteGuid, @Nullable String notebookGuid, @Nullable String linkedNotebookGuid,
                            boolean isLinked, boolean isBusiness) {
        super(logger, noteGuid, linkedNotebookGuid, account, isBusiness, true);
        this.shareUtils = shareUtils;
        this.networkUtils = networkUtils;
        this.pluralFormatter = pluralFormatter;
        this.session = session;
        this.notebookGuid = notebookGuid;
        this.isLinked = isLinked;
    }

    /** The owner of a note changes who may do what with it; a note shared with this account can't. */
    public boolean canEdit(ItemProvider item) {
        return !isLinked;
    }

    /** Saves the member's new privilege at the note sharing service. */
    public void changePrivilege(ItemProvider item, SharePrivilege privilege) {
        MessageParticipant member = (MessageParticipant) item.createItem();
        JsonObject recipient = new JsonObject();
        if (member.id != 0) {
            recipient.addProperty("userId", member.id);
        } else {
            recipient.addProperty("email", member.user.getName());
        }
        recipient.addProperty("privilege", privilege.ordinal());
        JsonArray recipients = new JsonArray();
        recipients.add(recipient);
        JsonObject saveData = new JsonObject();
        saveData.add("recipientList", recipients);
        synchronized (SharingManager.class) {
            if (SharingManager.getInstance() == null) {
                SharingManager.setInstance(new SharingManager());
            }
        }
        SharingManager.getInstance().saveSharedPrivilege(mAttachGuid, String.valueOf(account.getUserId()),
                account.getInfo().getShardId(), null, saveData.toString());
    }
}
