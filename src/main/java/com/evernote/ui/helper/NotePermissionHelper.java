/*
 * Turns a note's location, read as its note-list type from the account's UI helper, into a
 * NotePermissions value and from there into a sync session. getNotePermissions is the hub.
 * Personal notes and empty guids get a blank NotePermissions, and co-space shares get every value
 * set to 4. Single shares are built from note restrictions, public shares are fully locked, and
 * business or linked notes merge note restrictions with notebook restrictions from
 * getNotebookRestrictions, which ANDs workspace and account flags. The can* checks,
 * findBestAccount and getNoteSession all go through getNotePermissions, and getNoteSession passes
 * its sessionType to getSessionForType.
 */
package com.evernote.ui.helper;

import static app.util.AppUtils2.notebookRestrictionsFromFlags;
import static app.util.AppUtils2.notebookRestrictionsToFlags;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.util.Global;

import app.log.AppLogger;
import app.note.NoteRestrictions;
import app.note.SharingRestrictions;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps each note's place (personal, linked, business, single share, public share, co-space share)
 * to a NotePermissions holding "no*" flags and matching numeric permission values, plus the sessionType
 * that getSessionForType turns into a sync session.
 */
public class NotePermissionHelper {

    /**
     * A notebook outside any space restricts everything on its own, so intersecting with the
     * account's restrictions leaves the account's.
     */
    private static SharingRestrictions getDefaultRestrictions() {
        // Passing -1, whose bits are all set in two's complement, turns on every restriction flag
        // the converter reads, so ANDing another flag word with its flags returns that word
        // unchanged.
        return notebookRestrictionsFromFlags(-1);
    }

    protected static final AppLogger LOG = AppLogger.forClass(NotePermissionHelper.class);

    /**
     * A restricted operation maps to -1 and an allowed one to 1; resolvedPermissions also uses 2
     * for a value the notebook restricts but the note itself allows.
     */
    private static int toPermissionValue(boolean restricted) {
        return restricted ? -1 : 1;
    }

    /**
     * Used when a business or linked note has no note-level restrictions, so each notebook flag
     * fans out to every note flag it covers: noUpdateNotes alone locks title, content, update,
     * edit, move and tag, and noShareNotes locks both private and public sharing. noCopy is never
     * written here, so copyPermission follows the starting value NotePermissions gives it.
     */
    private static NotePermissions permissionsFromNotebook(SharingRestrictions nb) {
        NotePermissions perms = new NotePermissions();
        if (nb.isNoUpdateNotes()) {
            perms.noUpdateTitle = true;
            perms.noUpdateContent = true;
            perms.noUpdate = true;
            perms.noEdit = true;
            perms.noMove = true;
            perms.noTag = true;
        }
        if (nb.isNoExpungeNotes()) {
            perms.noExpunge = true;
        }
        if (nb.isNoShareNotes()) {
            perms.noShare = true;
            perms.noSharePublicly = true;
        }
        if (nb.isNoEmailNotes()) {
            perms.noEmail = true;
        }

        /* the notebook restriction flags decide each permission value */
        perms.updateTitlePermission = toPermissionValue(perms.noUpdateTitle);
        perms.updateContentPermission = toPermissionValue(perms.noUpdateContent);
        perms.updatePermission = toPermissionValue(perms.noUpdate);
        perms.editPermission = toPermissionValue(perms.noEdit);
        perms.movePermission = toPermissionValue(perms.noMove);
        perms.tagPermission = toPermissionValue(perms.noTag);
        perms.expungePermission = toPermissionValue(perms.noExpunge);
        perms.sharePermission = toPermissionValue(perms.noShare);
        perms.sharePubliclyPermission = toPermissionValue(perms.noSharePublicly);
        perms.emailPermission = toPermissionValue(perms.noEmail);
        perms.copyPermission = toPermissionValue(perms.noCopy);

        // sessionType 1 makes getSessionForType open a linked-notebook session for the note.
        perms.sessionType = 1;
        return perms;
    }

    /**
     * A publicly shared note is read-only from this account: all eleven flags are set and every
     * value is -1. sessionType 3 makes getSessionForType look up the note's public URL to build
     * its session.
     */
    private static NotePermissions permissionsForPublicShare() {
        NotePermissions perms = new NotePermissions();
        perms.noExpunge = true;
        perms.noUpdate = true;
        perms.noEdit = true;
        perms.noMove = true;
        perms.noTag = true;
        perms.noCopy = true;
        perms.expungePermission = -1;
        perms.updatePermission = -1;
        perms.editPermission = -1;
        perms.movePermission = -1;
        perms.tagPermission = -1;
        perms.copyPermission = -1;

        perms.noUpdateTitle = true;
        perms.noUpdateContent = true;
        perms.noEmail = true;
        perms.noShare = true;
        perms.noSharePublicly = true;

        perms.updateTitlePermission = -1;
        perms.updateContentPermission = -1;
        perms.emailPermission = -1;
        perms.sharePermission = -1;
        perms.sharePubliclyPermission = -1;
        perms.sessionType = 3;
        return perms;
    }

    /** Permissions that restrict nothing, for a note not known yet. */
    public static NotePermissions getDefaultPermissions() {
        return new NotePermissions();
    }

    /**
     * sessionType is not set here, so getSessionForType uses whatever NotePermissions starts with.
     */
    public static NotePermissions fullyRestricted() {
        // Flags and values are identical to permissionsForPublicShare; only sessionType is left
        // unset.
        NotePermissions perms = new NotePermissions();
        perms.noUpdateTitle = true;
        perms.noUpdateContent = true;
        perms.noUpdate = true;
        perms.noEdit = true;
        perms.noMove = true;
        perms.noTag = true;
        perms.noExpunge = true;
        perms.noShare = true;
        perms.noSharePublicly = true;
        perms.noEmail = true;
        perms.noCopy = true;

        perms.updateTitlePermission = -1;
        perms.updateContentPermission = -1;
        perms.updatePermission = -1;
        perms.editPermission = -1;
        perms.movePermission = -1;
        perms.tagPermission = -1;
        perms.expungePermission = -1;
        perms.sharePermission = -1;
        perms.sharePubliclyPermission = -1;
        perms.emailPermission = -1;
        perms.copyPermission = -1;
        return perms;
    }

    /**
     * Merges note-level and notebook-level restrictions for a business or linked note. The
     * notebook alone decides expunge, update, edit, move and tag, and copy is always allowed. For
     * title, content, email, share and public share the note only counts when the notebook
     * restricts: a free notebook gives 1, a restricting one gives 2 if the note allows it, else
     * -1. Example: noShareNotes true with isNoShare false yields sharePermission 2.
     */
    private static NotePermissions resolvedPermissions(NoteRestrictions note, SharingRestrictions nb) {
        NotePermissions perms = new NotePermissions();
        perms.noExpunge = nb.isNoExpungeNotes();
        perms.expungePermission = toPermissionValue(perms.noExpunge);
        // Each assignment inside the call stores the flag and converts it in one step; all four
        // follow noUpdateNotes.
        perms.updatePermission = toPermissionValue(perms.noUpdate = nb.isNoUpdateNotes());
        perms.editPermission = toPermissionValue(perms.noEdit = nb.isNoUpdateNotes());
        perms.movePermission = toPermissionValue(perms.noMove = nb.isNoUpdateNotes());
        perms.tagPermission = toPermissionValue(perms.noTag = nb.isNoUpdateNotes());
        // noCopy is assigned false before conversion, so copyPermission here is always 1.
        perms.copyPermission = toPermissionValue(perms.noCopy = false);

        // The noUpdateTitle flag (and its siblings below) is written only on the restricted
        // branch, so on the free branch it keeps its NotePermissions starting value.
        if (!nb.isNoUpdateNotes()) {
            perms.updateTitlePermission = 1;
        } else {
            perms.updateTitlePermission = !note.isNoUpdateTitle() ? 2 : -1;
            perms.noUpdateTitle = note.isNoUpdateTitle();
        }

        if (!nb.isNoUpdateNotes()) {
            perms.updateContentPermission = 1;
        } else {
            perms.updateContentPermission = !note.isNoUpdateContent() ? 2 : -1;
            perms.noUpdateContent = note.isNoUpdateContent();
        }

        if (!nb.isNoEmailNotes()) {
            perms.emailPermission = 1;
        } else {
            perms.emailPermission = !note.isNoEmail() ? 2 : -1;
            perms.noEmail = note.isNoEmail();
        }

        if (!nb.isNoShareNotes()) {
            perms.sharePermission = 1;
        } else {
            perms.sharePermission = !note.isNoShare() ? 2 : -1;
            perms.noShare = note.isNoShare();
        }

        // Public sharing is gated by the same noShareNotes flag as private sharing, but when
        // restricted the note's own noSharePublicly decides it.
        if (!nb.isNoShareNotes()) {
            perms.sharePubliclyPermission = 1;
        } else {
            perms.sharePubliclyPermission = !note.isNoSharePublicly() ? 2 : -1;
            perms.noSharePublicly = note.isNoSharePublicly();
        }

        perms.sessionType = 1;
        return perms;
    }

    /**
     * Builds permissions for a singly shared note from note restrictions alone: expunge, update,
     * edit, move, tag and copy are always locked, while title, content, email, share and public
     * share follow the note's flags, giving 2 when allowed and -1 when not. sessionType 2 makes
     * getSessionForType open a single-note session.
     */
    private static NotePermissions permissionsFromRestrictions(NoteRestrictions r) {
        NotePermissions perms = new NotePermissions();
        perms.noExpunge = true;
        perms.noUpdate = true;
        perms.noEdit = true;
        perms.noMove = true;
        perms.noTag = true;
        perms.noCopy = true;
        perms.expungePermission = -1;
        perms.updatePermission = -1;
        perms.editPermission = -1;
        perms.movePermission = -1;
        perms.tagPermission = -1;
        perms.copyPermission = -1;
        perms.noUpdateTitle = r.isNoUpdateTitle();
        perms.noUpdateContent = r.isNoUpdateContent();
        perms.noEmail = r.isNoEmail();
        perms.noShare = r.isNoShare();
        perms.noSharePublicly = r.isNoSharePublicly();

        perms.updateTitlePermission = perms.noUpdateTitle ? -1 : 2;
        perms.updateContentPermission = perms.noUpdateContent ? -1 : 2;
        perms.emailPermission = perms.noEmail ? -1 : 2;
        perms.sharePermission = perms.noShare ? -1 : 2;
        perms.sharePubliclyPermission = perms.noSharePublicly ? -1 : 2;

        perms.sessionType = 2;
        return perms;
    }

    /**
     * Content changes are judged by the edit flag (operation 4), not by noUpdateContent; null
     * permissions give false.
     */
    public static boolean canModifyContent(@Nullable NotePermissions perms) {
        return isOperationAllowed(perms, 4);
    }

    // operations: 1 update, 2 share, 3 move, 4 edit, 5 expunge; 0 stands for no operation
    private static boolean isOperationAllowed(@Nullable NotePermissions perms, int operation) {
        // Null permissions or operation 0 log a warning and deny; codes outside 1-5 reach the
        // default and also deny.
        if (perms == null || operation == 0) {
            LOG.logWarn("canPerformOperation - permissions and/or operation is null; returning false", null);
            return false;
        }
        switch (operation) {
            case 1:
                return !perms.noUpdate;
            case 2:
                return !perms.noShare;
            case 3:
                return !perms.noMove;
            case 4:
                return !perms.noEdit;
            case 5:
                return !perms.noExpunge;
            default:
                return false;
        }
    }

    /**
     * Each can* method is true if at least one listed note permits the operation, not only if all
     * of them do.
     */
    public static boolean canEdit(Account account, Collection<String> noteGuids) {
        return anyPermissionAllows(account, noteGuids, 4);
    }

    public static boolean canUpdate(Account account, Collection<String> noteGuids) {
        return anyPermissionAllows(account, noteGuids, 1);
    }

    public static boolean canMove(Account account, Collection<String> noteGuids) {
        return anyPermissionAllows(account, noteGuids, 3);
    }

    public static boolean canShare(Account account, Collection<String> noteGuids) {
        return anyPermissionAllows(account, noteGuids, 2);
    }

    public static boolean canExpunge(Account account, Collection<String> noteGuids) {
        return anyPermissionAllows(account, noteGuids, 5);
    }

    /**
     * Fetches permissions for each guid in turn, dropping any guid whose lookup throws after
     * logging it, then returns true on the first permissions that allow the operation. A null or
     * empty collection, or one where every lookup fails, yields false. Each guid runs a full
     * getNotePermissions, including its blocking notebook lookup.
     */
    private static boolean anyPermissionAllows(Account account, Collection<String> noteGuids, int operation) {
        List<NotePermissions> perms;
        if (noteGuids == null || noteGuids.size() == 0) {
            perms = new ArrayList<>();
        } else {
            perms = new ArrayList<>(noteGuids.size());
            for (String noteGuid : noteGuids) {
                try {
                    perms.add(getNotePermissions(account, noteGuid));
                } catch (Exception e) {
                    LOG.logError("getPermissions - exception thrown getting permissions: ", e);
                }
            }
        }

        for (NotePermissions perm : perms) {
            if (isOperationAllowed(perm, operation)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks, among all accounts whose note list knows the note, the one with the most useful
     * permissions, else fallbackAccount. The work runs only when the Single is subscribed, and an
     * exception from getNotePermissions becomes the Single's error.
     */
    public static Single<Account> findBestAccount(@NonNull final String localNoteGuid,
                                                      @NonNull final Account fallbackAccount) {
        return Single.<Account>fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                Account foundAccount = null;
                NotePermissions foundPermissions = null;
                for (Account account : Global.accountManager().getAllAccounts(true)) {
                    if (account.getUiHelper().getNoteListType(localNoteGuid) != NoteListCache.NoteListType.UNKNOWN) {
                        // note is valid for this user - check its permissions - find the best one
                        final NotePermissions accountPermissions = getNotePermissions(account, localNoteGuid);

                        // foundPermissions is set only below, so the first eligible account is
                        // returned at once if it can share; otherwise it becomes the first
                        // candidate.
                        if (foundPermissions == null) {
                            if (!accountPermissions.noShare) {
                                // the first account in which the note can be shared is taken right away
                                foundAccount = account;
                                break;
                            }
                        } else {
                            // A later account replaces the candidate only if it unlocks sharing,
                            // or else unlocks content editing where the candidate cannot. Example:
                            // candidate noShare true, noUpdateContent true; next account noShare
                            // true, noUpdateContent false wins by the second test.
                            if (foundPermissions.noShare && !accountPermissions.noShare) {
                                // found one that is allowed to be shared.
                            } else if (foundPermissions.noUpdateContent && !accountPermissions.noUpdateContent) {
                                // found one whose content can be edited
                            } else {
                                // not any better -- leave with the previously found one.
                                continue;
                            }
                        }
                        // this is the winner so far
                        foundAccount = account;
                        foundPermissions = accountPermissions;
                    }
                }
                // If every account reports UNKNOWN for the note, the fallback is returned.
                if (foundAccount == null) {
                    foundAccount = fallbackAccount;
                }
                return foundAccount;
            }
        });
    }


    @NonNull
    public static Single<SharingRestrictions> getNotebookRestrictions(final Account account, final String notebookGuid) {
        // The workspace's restrictions for the notebook are ANDed flag-wise with the account's
        // own, so a restriction survives only if both sources set it. Example: flag words 0b011
        // and 0b110 give 0b010.
        return account.getWorkspaceDao()
                .getNotebookRestrictions(notebookGuid).map(new Function<SharingRestrictions, SharingRestrictions>() {
                    @Override
                    public SharingRestrictions apply(SharingRestrictions wsRestrictions) throws Exception {
                        SharingRestrictions accountRestrictions = account.getProviderHelper().getNotebookRestrictions(notebookGuid);
                        int intersectedRestrictions = notebookRestrictionsToFlags(wsRestrictions) & notebookRestrictionsToFlags(accountRestrictions);
                        SharingRestrictions restrictions = notebookRestrictionsFromFlags(intersectedRestrictions);
                        // setNoSetInMyList is forced true on the workspace path only; the error
                        // path below does not set it.
                        restrictions.setNoSetInMyList(true);
                        return restrictions;
                    }
                }).onErrorReturn(new Function<Throwable, SharingRestrictions>() {
                    // onErrorReturn catches any error from the workspace lookup, not only a
                    // missing workspace, and falls back to the account's restrictions ANDed with
                    // the all-set default, which leaves them as they were.
                    @Override
                    public SharingRestrictions apply(Throwable error) throws Exception {
                        LOG.logDebug("getNotebookRestrictions - No workspace found for this notebook", null);
                        SharingRestrictions accountRestrictions = account.getProviderHelper().getNotebookRestrictions(notebookGuid);
                        final int defaultNotebookRestrictions = notebookRestrictionsToFlags(getDefaultRestrictions());
                        int accountRestrictionFlags = notebookRestrictionsToFlags(accountRestrictions);
                        int intersectedRestrictions = accountRestrictionFlags & defaultNotebookRestrictions;
                        return notebookRestrictionsFromFlags(intersectedRestrictions);
                    }
                });
    }

    @NonNull
    @WorkerThread
    public static NotePermissions getNotePermissions(Account account, String localNoteGuid) throws Exception {
        // The message gains a result tag on each path, and the finally block logs it with the
        // permissions; when an exception escapes, result is still null and is logged as such.
        StringBuilder debugMessage =new StringBuilder().append("getPermissions(): ").append(account.getUserId()).append(" noteGuid:").append(localNoteGuid);
        NotePermissions result = null;
        try {
            // An empty guid or a personal note gets a fresh NotePermissions with nothing filled in.
            if (TextUtils.isEmpty(localNoteGuid)) {
                debugMessage.append(" result:null_guid");
                result = new NotePermissions();
                return result;
            } else {
                final NoteListCache.NoteListType noteListType = account.getUiHelper().getNoteListType(localNoteGuid);
                if (noteListType == NoteListCache.NoteListType.PERSONAL) {
                    debugMessage.append(" result:null_guid");
                    result = new NotePermissions();
                    return result;
                } else {
                    // Passed to getNoteRestrictions as true only for business and linked notes.
                    boolean isInNotebook = noteListType == NoteListCache.NoteListType.BUSINESS
                            || noteListType == NoteListCache.NoteListType.LINKED;
                    NoteRestrictions noteRestrictions = account.getUiHelper().getNoteRestrictions(localNoteGuid, isInNotebook);
                    // Co-space shares set every permission value and sessionType to 4, which
                    // getSessionForType maps to a co-space share session. The no* flags are not
                    // written, so isOperationAllowed reads their NotePermissions starting values
                    // for these notes.
                    if (noteListType == NoteListCache.NoteListType.COOPERATION_SPACE_SHARE_NOTE) {
                        if (noteRestrictions == null) {
                            debugMessage.append(" result:singleshare_missing_restrictions ");
                            noteRestrictions = new NoteRestrictions();
                        }

                        result = new NotePermissions();
                        result.expungePermission = 4;
                        result.updatePermission = 4;
                        result.editPermission = 4;
                        result.movePermission = 4;
                        result.tagPermission = 4;
                        result.copyPermission = 4;
                        result.sessionType = 4;
                        result.updateTitlePermission = 4;
                        result.updateContentPermission = 4;
                        result.emailPermission = 4;
                        result.sharePermission = 4;
                        result.sharePubliclyPermission = 4;
                        debugMessage.append(" result:singleshare");
                        return result;
                    }
                    // A single-share note must have note restrictions; without them
                    // IllegalStateException is thrown and reaches the caller after the finally
                    // block logs.
                    if (noteListType == NoteListCache.NoteListType.SINGLE) {
                        if (noteRestrictions == null) {
                            debugMessage.append(" result:singleshare_missing_restrictions");
                            throw new IllegalStateException("single share note is missing note restrictions");
                        }
                        debugMessage.append(" result:singleshare");
                        result = permissionsFromRestrictions(noteRestrictions);
                        return result;
                    }
                    if (noteListType == NoteListCache.NoteListType.PUBLIC_SHARE) {
                        debugMessage.append(" result:publicshare");
                        result = permissionsForPublicShare();
                        return result;
                    }
                    // Only business and linked notes go on to the notebook lookup; UNKNOWN or any
                    // other type throws.
                    if (noteListType != NoteListCache.NoteListType.BUSINESS && noteListType != NoteListCache.NoteListType.LINKED) {
                        debugMessage.append(" result:unknown_note_type");
                        throw new IllegalStateException("unknown note type: " + noteListType);
                    }
                    String notebookGuid = account.getUiHelper().getNotebookGuidForNote(localNoteGuid);
                    // blockingGet waits on the Rx chain on this thread; errors in the workspace
                    // lookup have already been turned into account-only restrictions by
                    // onErrorReturn.
                    SharingRestrictions notebookRestrictions = getNotebookRestrictions(account, notebookGuid).blockingGet();
                    if (noteRestrictions == null) {
                        // without "Individual" note restrictions, the notebook restrictions *are* the individual restrictions
                        debugMessage.append(" result:build_linked_note_permissions");
                        result = permissionsFromNotebook(notebookRestrictions);
                    } else {
                        debugMessage.append(" result:build_resolved_permissions");
                        result = resolvedPermissions(noteRestrictions, notebookRestrictions);
                    }
                    return result;
                }
            }
        } finally {
                debugMessage.append(" permissions:").append(result != null ? result.toString() : null);
                LOG.logDebug(debugMessage.toString(), null);
        }
    }

    /**
     * Non-business callers never apply notebook restrictions. With neither source you get an empty
     * NotePermissions; with one source you get its builder; with both you get the resolved merge.
     */
    public static NotePermissions buildPermissions(NoteRestrictions noteRestrictions, SharingRestrictions sharingRestrictions, boolean isBusiness) {
        if (!isBusiness) {
            sharingRestrictions = null;
        }
        if (noteRestrictions == null && sharingRestrictions == null) {
            return new NotePermissions();
        }
        if (noteRestrictions != null && sharingRestrictions == null) {
            return permissionsFromRestrictions(noteRestrictions);
        }
        if (noteRestrictions == null && sharingRestrictions != null) {
            return permissionsFromNotebook(sharingRestrictions);
        }
        return resolvedPermissions(noteRestrictions, sharingRestrictions);
    }

    // returns the evernote session corresponding to the session type.
    public static AbstractSyncSession getNoteSession(String noteGuid, Account account) throws Exception {
        // Permissions are resolved here only to learn sessionType; an exception from the lookup
        // propagates.
        NotePermissions noteInfo = getNotePermissions(account, noteGuid);
        return getSessionForType(noteInfo.sessionType, noteGuid, account);
    }

    // returns the evernote session corresponding to the session type.
    @Nullable
    public static AbstractSyncSession getSessionForType(int sessionType, String noteGuid, Account account) throws Exception {
        AbstractSyncSession result = null;
        // Session types map to: 0 the account session, 1 a linked-notebook session, 2 a
        // single-note session, 4 a co-space share session, 3 a public-note session found through
        // the note's URL.
        EvernoteSession evNoteSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());

        if (sessionType == 0) {
            result = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());
        }
        else if (sessionType == 1) {
            result = evNoteSession.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), noteGuid);
        }
        else if (sessionType == 2) {
            result = evNoteSession.getSingleSessionWithNote(noteGuid);
        }
        else if (sessionType == 4) {
            result = evNoteSession.getCoSpaceShareNoteSession(noteGuid);
        }
        else if (sessionType == 3) {
            // A public note without a stored URL yields null, as does any sessionType outside 0-4.
            PublicNoteUrl noteUrl = account.getSession().getPublicNoteUrl(noteGuid);
            if (noteUrl != null) {
                result = evNoteSession.getSingleSessionForPublicNote(noteUrl);
            }
        }
        return result;
    }
}
