package com.evernote.sharing;

import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account;
import com.evernote.client.NoteShareClient;
import com.evernote.messaging.MessageParticipant;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.ShareUtils;

import com.evernote.ui.helper.NoteListCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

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
    /** The note's public link while it is on, null while it is off or not known yet. */
    @Nullable
    String cachedPublicLink;
    @Nullable
    private List<SharingItem> items;

    /** A row that only shows who has which privilege, such as the owner. */
    public static class FixedAccessEntry {
        public String label;
        public int privilege;
    }

    /** The row that tells that the note's notebook is shared too. */
    public static class ParentNotebookEntry {
        public String text;
    }

    /** A row of a person the note is shared with. */
    private static class RecipientRow implements SharingItem {
        final NoteListCache.NotebookRecipient recipient;

        RecipientRow(NoteListCache.NotebookRecipient recipient) {
            this.recipient = recipient;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public Object getPayload() {
            return recipient;
        }
    }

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
        savePrivilege((MessageParticipant) item.createItem(), privilege);
    }

    private void savePrivilege(MessageParticipant member, SharePrivilege privilege) {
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

    /** The people the note is shared with, as this account last synced them, for the screen that lists them. */
    @Override
    protected void populateRecipients() {
        Single.fromCallable(() -> {
            List<SharingItem> rows = new ArrayList<>();
            for (NoteListCache.NotebookRecipient recipient : shareUtils.getShareMembers(mAttachGuid)) {
                rows.add(new RecipientRow(recipient));
            }
            return rows;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rows -> {
            items = rows;
            if (getView() instanceof SharingView) {
                ((SharingView) getView()).showRecipientArea(!isLinked);
                ((SharingView) getView()).showPeopleWithAccess(rows);
            }
        }, error -> logger.logError("populateRecipients(): failed", error));
    }

    @Override
    public void refresh() {
        populateRecipients();
    }

    @Nullable
    @Override
    public List<SharingItem> getSharedItems() {
        return items;
    }

    @Override
    public boolean canEditItem(SharingItem item) {
        return !isLinked;
    }

    @Override
    public PermissionData getPermissionData(SharingItem item) {
        return new PermissionData(null, false, isLinked, true);
    }

    @Override
    public void updatePrivilege(SharingItem item, SharePrivilege privilege) {
        savePrivilege((MessageParticipant) item.getPayload(), privilege);
    }

    @Override
    public boolean canStopSharing() {
        return !isLinked && items != null && !items.isEmpty();
    }

    /** Unshares with each prepared recipient, then loads who is left. */
    @Override
    public void stopSharingWithEveryone() {
        for (SharingItem item : itemsToStopSharing) {
            savePrivilege((MessageParticipant) item.getPayload(), SharePrivilege.UNSHARE);
        }
        refresh();
    }

    @Override
    public boolean isPublicLinkOn() {
        return cachedPublicLink != null;
    }

    @Override
    public boolean hasPublicLinkSettings() {
        return !isLinked;
    }

    @Override
    public boolean canCopyToEmail() {
        return true;
    }

    /** Switches the note's public link on or off, and shows its new state. */
    public Completable togglePublicLink() {
        final boolean wasOn = isPublicLinkOn();
        return Completable.fromAction(() -> {
            if (wasOn) {
                shareUtils.stopNoteSharing(mAttachGuid, mAttachLNBGuid);
                cachedPublicLink = null;
            } else {
                cachedPublicLink = shareUtils.startNoteSharing(mAttachGuid, mAttachLNBGuid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(() -> {
            if (getView() instanceof SharingView) {
                ((SharingView) getView()).updatePublicLinkState(isPublicLinkOn());
            }
        });
    }

    /** The note's public link, switched on first when it is off. */
    public Single<String> getPublicLink() {
        if (cachedPublicLink != null) {
            return Single.just(cachedPublicLink);
        }
        return Single.fromCallable(() -> cachedPublicLink = shareUtils.startNoteSharing(mAttachGuid, mAttachLNBGuid))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
