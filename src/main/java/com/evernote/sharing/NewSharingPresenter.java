package com.evernote.sharing;

import androidx.annotation.Nullable;

import com.evernote.client.Account;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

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

    /** How long a request to the sharing service may take before it counts as failed. */
    public static final long REQUEST_TIMEOUT_MS = 30_000;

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

    /**
     * Whether a recipient's privilege may be changed: not for a notebook shared with this account
     * that has not synced yet, nor to a privilege that the recipient's restrictions forbid.
     */
    public static class PermissionData {
        @Nullable
        public final Set<notestore.SharePrivilege> restrictions;
        public final boolean isInvitation;
        public final boolean isLinked;
        public final boolean isSynced;
        public boolean modifiable;

        public PermissionData(@Nullable Set<notestore.SharePrivilege> restrictions, boolean isInvitation,
                              boolean isLinked, boolean isSynced) {
            this.restrictions = restrictions;
            this.isInvitation = isInvitation;
            this.isLinked = isLinked;
            this.isSynced = isSynced;
            modifiable = !(isLinked && !isSynced)
                    && (restrictions == null || restrictions.size() < notestore.SharePrivilege.values().length);
        }

        /** What is known when the recipient can't be read: nothing may be changed. */
        public static PermissionData unknown() {
            PermissionData data = new PermissionData(null, false, false, false);
            data.modifiable = false;
            return data;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof PermissionData)) {
                return false;
            }
            PermissionData that = (PermissionData) other;
            return Objects.equals(restrictions, that.restrictions) && isInvitation == that.isInvitation
                    && isLinked == that.isLinked && isSynced == that.isSynced && modifiable == that.modifiable;
        }

        @Override
        public int hashCode() {
            return Objects.hash(restrictions, isInvitation, isLinked, isSynced, modifiable);
        }
    }

    /** The least time a privilege change shows its progress, so that the progress doesn't flash. */
    protected final long delay = 500;
    private boolean started;
    protected List<SharingItem> itemsToStopSharing = new ArrayList<>();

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

    /** The first time the screen shows: the recipients are loaded, and reloaded on later changes. */
    @Override
    public void attachView(NewSharingView view) {
        super.attachView(view);
        if (!started) {
            started = true;
            subscribeToEvents();
            populateRecipients();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        cleanUp();
    }

    /** Follows the changes that make the recipients load again. */
    protected void subscribeToEvents() {
    }

    /** Ends what the presenter still has running. */
    protected void cleanUp() {
    }

    /** Loads the recipients and shows them. */
    protected abstract void populateRecipients();

    /** Loads the recipients again. */
    public abstract void refresh();

    /** The rows of the recipients, null before they are loaded. */
    @Nullable
    public abstract List<SharingItem> getSharedItems();

    /** The rows without the one that tells that the parent notebook is shared (row type 3). */
    public List<SharingItem> filterParentItems(@Nullable List<SharingItem> items) {
        List<SharingItem> filtered = new ArrayList<>();
        if (items != null) {
            for (SharingItem item : items) {
                if (item.getItemType() != 3) {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    /** Whether this account may change the privilege of the recipient of a row. */
    public abstract boolean canEditItem(SharingItem item);

    /** What may be changed of the privilege of the recipient of a row. */
    public abstract PermissionData getPermissionData(SharingItem item);

    /** Gives the recipient of a row another privilege, or unshares with them (UNSHARE). */
    public abstract void updatePrivilege(SharingItem item, SharePrivilege privilege);

    /** Whether there is a recipient to stop sharing with. */
    public abstract boolean canStopSharing();

    /** Unshares with every recipient this account may unshare with. */
    public abstract void stopSharingWithEveryone();

    /** Whether anyone with the public link may open it. */
    public abstract boolean isPublicLinkOn();

    /** Whether the public link can be switched here. */
    public abstract boolean hasPublicLinkSettings();

    /** The text that tells what is shared, for an email or a chat; null when there is none. */
    @Nullable
    public String getShareText() {
        return null;
    }

    /** The same as HTML, null when there is none. */
    @Nullable
    public String getShareHtml() {
        return null;
    }

    /** Whether what is shared can be sent by email. */
    public boolean canCopyToEmail() {
        return false;
    }

    /** Puts the link to what is shared, that only its members may open, on the clipboard. */
    public void copyPrivateLink() {
    }

    /** The recipients that stopSharingWithEveryone is to unshare with. */
    public void prepareStopSharing(List<SharingItem> items) {
        itemsToStopSharing = items;
    }

    /** The privilege at a row of the privilege picker (edit_privilege_title: the highest first). */
    public static SharePrivilege privilegeAt(int index) {
        return toSharePrivilege(SharePrivilege.FULL_ACCESS.ordinal() - index);
    }

    /** The picker row of a privilege value. */
    public int getPrivilegePosition(@Nullable Integer privilege) {
        return SharePrivilege.FULL_ACCESS.ordinal() - (privilege == null ? SharePrivilege.READ_NOTE.ordinal() : privilege);
    }

    /** The privilege of a kept value; a value outside the picker's rows is no privilege (unshare). */
    public static SharePrivilege toSharePrivilege(int value) {
        SharePrivilege[] privileges = SharePrivilege.values();
        return value >= 0 && value < privileges.length ? privileges[value] : SharePrivilege.UNSHARE;
    }
}
