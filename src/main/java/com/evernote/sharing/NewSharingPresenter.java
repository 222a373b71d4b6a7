package com.evernote.sharing;

import androidx.annotation.Nullable;

import com.evernote.client.Account;

import app.log.AppLogger;
import app.presenter.BasePresenter;

/**
 * The sharing screen's presenter for one note or notebook: who it is shared with, and at which
 * privilege. Privileges are kept as {@link SharePrivilege} ordinals, the share picker's rows from
 * the lowest to the highest, then the row that removes a recipient.
 */
public abstract class NewSharingPresenter extends BasePresenter<NewSharingView> {

    /** A recipient's privilege; its ordinal is the privilege value the sharing screens keep. */
    public enum SharePrivilege {
        READ_NOTE,
        MODIFY_NOTE,
        FULL_ACCESS,
        UNSHARE
    }

    /** A row of the people a note or notebook is shared with: its type and what it shows. */
    public interface SharingItem {
        int getItemType();

        Object getPayload();
    }

    /** Makes the recipient of a row when the row is acted on. */
    public interface ItemProvider {
        Object createItem();

        int getViewType();
    }

    protected final AppLogger logger;
    @Nullable
    protected final String mAttachGuid;
    @Nullable
    protected final String mAttachLNBGuid;
    @Nullable
    protected final Account account;
    protected final boolean hasBusiness;
    protected final boolean publicAllowed;

    protected NewSharingPresenter(AppLogger logger, @Nullable String attachGuid, @Nullable String attachLnbGuid,
                                  @Nullable Account account, boolean hasBusiness, boolean publicAllowed) {
        this.logger = logger;
        this.mAttachGuid = attachGuid;
        this.mAttachLNBGuid = attachLnbGuid;
        this.account = account;
        this.hasBusiness = hasBusiness;
        this.publicAllowed = publicAllowed;
    }

    /** The privilege at a row of the privilege picker (edit_privilege_title: the highest first). */
    public static SharePrivilege getPrivilegeAt(int index) {
        return toSharePrivilege(SharePrivilege.FULL_ACCESS.ordinal() - index);
    }

    /** The picker row of a privilege value. */
    public int getPrivilegeIndex(@Nullable Integer privilege) {
        return SharePrivilege.FULL_ACCESS.ordinal() - (privilege == null ? SharePrivilege.READ_NOTE.ordinal() : privilege);
    }

    /** Whether this account may change the privilege of the recipient. */
    public abstract boolean canEdit(ItemProvider item);

    /** Gives the recipient another privilege. */
    public abstract void changePrivilege(ItemProvider item, SharePrivilege privilege);

    /** The privilege of a kept value; a value outside the picker's rows is no privilege (unshare). */
    public static SharePrivilege toSharePrivilege(int value) {
        SharePrivilege[] privileges = SharePrivilege.values();
        return value >= 0 && value < privileges.length ? privileges[value] : SharePrivilege.UNSHARE;
    }
}
