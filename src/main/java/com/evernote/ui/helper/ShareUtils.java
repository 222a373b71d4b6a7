/*
 * Drives note sharing from the UI. It offers a chooser dialog listing apps that can take a share
 * intent, plus helpers that create, refresh, read and remove a note's public share key through a
 * sync session and the local note provider, and builders for per-recipient permission changes. On
 * the chooser path, startShare stores the intent and options in fields and starts
 * LoadShareAppsTask behind a progress dialog; the task's adapter is kept in chooserAdapter,
 * onClick launches the chosen app with that same intent, and onCancel and onDestroy stop the task
 * and dialogs. The share-key methods pick a session from the note's permissions, release their
 * connection in finally, and build URLs as shard base plus "sh/guid/key". Permission and share
 * updates come back as RxJava Maybe values whose remote call runs only on subscription.
 */
package com.evernote.ui.helper;

import app.api.IdentityType;
import app.note.NotePrivilege;
import app.note.UserIdentity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;
import app.note.Contact;
import app.note.ContactType;
import app.note.NoteAttributes;
import app.note.SharingRestrictions;
import notestore.Invitation;
import notestore.InvitationUpdate;
import notestore.Membership;
import notestore.MembershipInfo;
import notestore.NoteError;
import app.notestore.client.NoteMetadataResult;
import app.notestore.client.NoteRequest;
import notestore.PermissionResult;
import notestore.PermissionUpdate;
import notestore.SharePrivilege;
import app.share.ShareManager;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AbstractSyncSession;
import com.evernote.client.SyncService;
import com.evernote.client.UserStoreConnection;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.share.model.ShareInfo;
import com.evernote.thrift.TException;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.notebook.SharedNotebookSession;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DiagnosticsReport;
import com.evernote.util.ActivityHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import errors.NoteSpec;
import errors.IdentifierException;
import errors.ParameterException;
import io.reactivex.Maybe;
import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeJust;
import io.reactivex.plugins.RxJavaPlugins;
import share.ShareTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Each instance listens to its own dialogs: cancelling the progress or chooser dialog reaches
 * onCancel, and tapping a chooser row reaches onClick.
 */
public class ShareUtils implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    protected static final AppLogger log = AppLogger.forClass(ShareUtils.class);

    /**
     * Ranks contact types for higherPriority, where a larger number wins. Only these six keys are
     * present, so looking up any other type yields null, and unboxing that in higherPriority
     * throws.
     */
    private static final Map<ContactType, Integer> sharePriorities = Collections.unmodifiableMap(
            new HashMap<ContactType, Integer>() {
                {
                    put(ContactType.EVERNOTE, 4);
                    put(ContactType.LINKEDIN, 3);
                    put(ContactType.FACEBOOK, 3);
                    put(ContactType.TWITTER, 3);
                    put(ContactType.EMAIL, 2);
                    put(ContactType.SMS, 1);
                }
            });

    /**
     * Set by startShare and cleared by onCancel and onDestroy, which cancel it so that a late
     * result does not open the chooser.
     */
    protected LoadShareAppsTask loadAppsTask;
    protected ProgressDialog progressDialog;

    /**
     * Stored by startShare and read by the background task to find matching apps; onClick then
     * gives this same object an explicit component and URI grant flags before launching it, so it
     * is changed in place.
     */
    protected Intent shareIntent;

    protected PackageManager packageManager;

    protected Context context = null;

    protected Activity activity = null;

    protected DialogInterface.OnCancelListener cancelListener;

    protected ShareDialogCallback finishCallback;

    protected Account account;

    /**
     * Set in onPostExecute before the chooser is shown, and read by onClick to find the tapped
     * row.
     */
    protected ShareAppsAdapter chooserAdapter = null;

    /**
     * When true, the task drops entries whose package equals this app's own package name.
     */
    protected boolean excludeEvernote = false;

    /**
     * mimeType and contentUri are read only by the special package branch in onClick.
     */
    protected String mimeType;
    protected Uri contentUri;

    /**
     * Set once by onDestroy and never reset. It makes startShare a no-op and skips the progress
     * dialog cleanup in onPostExecute.
     */
    protected boolean destroyed = false;

    public interface ShareDialogCallback {
    }

    /**
     * Uses the application context; activity and account stay null, yet startShare's chooser,
     * stopNoteSharing and the account-based methods read those fields.
     */
    public ShareUtils() {
        this.context = com.evernote.Evernote.getAppContext();

    }

    /**
     * The activity serves both as the context and as the owner of the chooser dialog.
     */
    public ShareUtils(Activity context, Account account) {
        this.context = context;
        this.activity = context;
        this.account = account;
    }

    /**
     * Registers this object as the cancel listener, so backing out of the progress dialog runs
     * onCancel, which stops the task and forwards to cancelListener.
     */
    private ProgressDialog createProgressDialog(final Context c) {
        ProgressDialog pd = new ProgressDialog(c);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setMessage(context.getString(R.string.processing));
       pd.setOnCancelListener(this);
        return pd;
    }

    /**
     * Shows one installed app per row, with icon and label loaded through the packageManager field
     * set in startShare.
     */
    private class ShareAppsAdapter extends ArrayAdapter<ResolveInfo> {

        LayoutInflater inflater;

        public ShareAppsAdapter(Activity context, ArrayList<ResolveInfo> resolveInfoArrayList) {
            super(context, 0, resolveInfoArrayList);
            inflater = context.getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ResolveInfo resolveInfo = getItem(position);

            // Rows are inflated only when no recycled view is given; the holder stored as the tag
            // lets recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_chooser_item, parent, false);

                // Creates a ViewHolder and store references to the two children
                // views
                ViewHolder holder = new ViewHolder((ImageView) convertView.findViewById(R.id.app_icon),
                        (TextView) convertView.findViewById(R.id.app_name));

                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // Icon and label are loaded again on every bind, whether or not the row is recycled.
            holder.icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
            holder.label.setText(resolveInfo.loadLabel(packageManager));

            return convertView;
        }

        private class ViewHolder {

            public ViewHolder(ImageView image, TextView text) {
                this.icon = image;
                this.label = text;
            }

            ImageView icon;

            TextView label;

        }
    }

    /**
     * Plain holder for the public link data of a shared note, filled by queryNoteShareInfo.
     */
    public static class NoteShareInfo {

        public String title;
        public String link;
        public String pictureUrl;
        public String registrationLink;
        public String snippet;
        public String sourceUrl;
        @Override
        public String toString() {
            // Writes one field per line with the platform line separator, printing the title under
            // the label "name"; queryNoteShareInfo uses it for diagnostics.
            StringBuilder s = new StringBuilder();
            final String ls = System.getProperty("line.separator");
            s.append("NoteShareInfo { ").append(ls);
            s.append("  name: ").append(title).append(ls);
            s.append("  link: ").append(link).append(ls);
            s.append("  pictureUrl: ").append(pictureUrl).append(ls);
            s.append("  sourceUrl: ").append(sourceUrl).append(ls);
            s.append("  snippet: ").append(snippet).append(ls);
            s.append("  registrationLink: ").append(registrationLink).append(ls);
            s.append("}").append(ls);
            return s.toString();
        }


    }

    public void showShareFailure() {
        ToastUtils.showToastWithGravity(R.string.share_failure, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
    }

    @SuppressWarnings("unchecked")
    public void startShare(Intent shareIntent, boolean excludeEvernote, DialogInterface.OnCancelListener cancelListener,
                           ShareDialogCallback finishCallback, String mimeType, Uri noteContentUri) {
        // After onDestroy, no new dialog or task is started.
        if (destroyed) {
            return;
        }

        // Every argument goes into a field first, because the background task and onClick read
        // them later instead of receiving them as parameters.
        this.shareIntent = shareIntent;
        this.packageManager = context.getPackageManager();
        this.excludeEvernote = excludeEvernote;

        this.cancelListener = cancelListener;
        this.finishCallback = finishCallback;
        this.mimeType = mimeType;
        this.contentUri = noteContentUri;

        // A progress dialog left from an earlier call is reused. Its listener is set again because
        // onPostExecute and onDestroy set it to null.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(context);
        }
        progressDialog.setOnCancelListener(this);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // A fresh task is made per call because an AsyncTask runs only once; the previous
        // reference in the field is simply overwritten.
        loadAppsTask = new LoadShareAppsTask();
        loadAppsTask.execute();

    }

    /**
     * Always creates a new dialog instead of reusing progressDialog; cancelling it still reaches
     * onCancel, which calls the listener given here.
     */
    public void showProgress(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        progressDialog = createProgressDialog(context);
        progressDialog.show();
    }

    /**
     * Lists share targets off the main thread and hands the adapter back to the UI thread, where
     * the chooser dialog is opened.
     */
    private final class LoadShareAppsTask extends AsyncTask<Void, Object, ShareAppsAdapter> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public ShareAppsAdapter doInBackground(Void... unused) {
            // Get all matching activities
            List<ResolveInfo> resolveInfos = ActivityHelper.queryIntentActivities(shareIntent);

            String ourPackageName = context.getPackageName();

            log.logDebug("Matches for share intent", null);

            Iterator<ResolveInfo> it = resolveInfos.iterator();

            if (excludeEvernote) {
                while (it.hasNext()) {
                    ResolveInfo resolveInfo = it.next();

                    // An entry resolved to a service carries no activityInfo, so its package is
                    // read from serviceInfo instead.
                    String packageName = resolveInfo.activityInfo == null ? resolveInfo.serviceInfo.packageName
                            : resolveInfo.activityInfo.packageName;

                    log.logDebug(resolveInfo.loadLabel(packageManager) + " package: " + packageName, null);
                    // Removal goes through the iterator, so the list can shrink during the loop
                    // without a ConcurrentModificationException.
                    if (ourPackageName.equals(packageName)) {
                        log.logDebug("Removing Evernote from list", null);
                        it.remove();
                    }
                }
            }

            log.logDebug("List to show", null);

            for (ResolveInfo info : resolveInfos) {
                log.logDebug(info.loadLabel(packageManager).toString(), null);
            }

            // Sorted by each app's shown label, so chooser positions follow label order, and
            // onClick resolves a tapped position against this order.
            Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));

            // Copied into an ArrayList because the adapter constructor takes that type.
            ArrayList<ResolveInfo> intentResolveInfos = new ArrayList<ResolveInfo>(resolveInfos.size());
            intentResolveInfos.addAll(resolveInfos);

            return new ShareAppsAdapter(activity, intentResolveInfos);
        }

        @Override
        public void onPostExecute(ShareAppsAdapter result) {
            // Nothing is shown if the task was cancelled or the activity is finishing, so no
            // dialog is attached to a window that is going away.
            if (!isCancelled() && !activity.isFinishing()) {
                // After onDestroy, the progress dialog was already dismissed there.
                if (!destroyed) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Clearing the listener stops the dismissed progress dialog from calling
                        // back into this object.
                        progressDialog.setOnCancelListener(null);
                    }
                }
                if (result != null) {
                    // Stored before the dialog is shown, because onClick looks up the tapped row
                    // in this field. The chooser uses this object for both clicks and cancel.
                    chooserAdapter = result;

                    new AlertDialog.Builder(activity).setTitle(R.string.share_with).setAdapter(result, ShareUtils.this)
                            .setOnCancelListener(ShareUtils.this).show();

                } else {
                    showShareFailure();
                }
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }

        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int pos) {

        log.logDebug("onClick - pos: " + pos, null);

        ResolveInfo ri = chooserAdapter.getItem(pos);

        if (ri != null) {
            // If we hit wechat or moments and the user chose to share the image directly we need to do a special call
            String packageName = ri.activityInfo.applicationInfo.packageName;
            // option is only available for tencent wechat app
            if ("com.tencent.mm".equalsIgnoreCase(packageName) && !TextUtils.isEmpty(mimeType) &&
                    !mimeType.contains("text")) {
                // Reached only for the one package compared by name, and only with a non-empty
                // MIME type that lacks "text". For example, "image/png" sends the content URI as
                // an image, "application/pdf" as a file, and "text/plain" takes the generic intent
                // path below.
                ShareInfo shareInfo = new ShareInfo();
                if (contentUri != null) {
                    shareInfo.uri = contentUri;
                }
                if (mimeType.contains("image")) {
                    if (contentUri != null) {
                        shareInfo.image = contentUri.toString();
                    }
                    shareInfo.setMsgTypeToImg();
                } else {
                    shareInfo.setMsgTypeToFile();
                }
                // The target starts as the default set here and is switched to one of two others
                // by comparing the picked app's label, ignoring case, with two localized strings.
                ShareTarget shareTarget = ShareTarget.WECHAT;
                String applicationName = ri.loadLabel(packageManager).toString();
                if (activity.getString(R.string.wechat_moments).equalsIgnoreCase(applicationName)) {
                    shareTarget = ShareTarget.MOMENTS;
                } else if (activity.getString(R.string.wechat_favorites).equalsIgnoreCase(applicationName)) {
                    shareTarget = ShareTarget.WECHAT_FAVORITE;
                }
                ShareManager.getInstance().share(activity, shareTarget,
                        shareInfo);
            } else {
                // Set the package and activity on our intent
                shareIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                // We need to allow the shared file to be read without upsetting strict file permissions
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Started from context, which is the activity when the two-argument constructor
                // was used.
                context.startActivity(shareIntent);
            }
            // finishCallback must be a ShareDialogActivity, or this cast throws; the hosting
            // activity is finished after either share path.
            if (finishCallback != null) {
                ((ShareDialogActivity) finishCallback).finish();
            }
        }
    }

    /**
     * Reads the title, share date and share key of one note from the local provider, using the
     * linked-notes table when isLinked is true. The URL is built only for a non-empty key: shard
     * base "B/", guid "g1" and key "k1" give "B/sh/g1/k1". A missing row or any exception yields
     * NoteSharingProperties.getEmpty(), so the result is never null, and the cursor is closed in
     * every case.
     */
    @NonNull
    public static NoteSharingProperties queryShareStatus(final Account account, AbstractSyncSession session, String noteGuid, final boolean isLinked) {
        NoteSharingProperties ret = null;
        Cursor c = null;
        try {
            if (isLinked) {
                c = account.getNoteProvider().query(ProviderUris.LinkedNotes.linkedNotesUri,
                        new String[]{"title", "note_share_date", "note_share_key"},
                        "guid=?", new String[]{noteGuid}, null);
            } else {
                c = account.getNoteProvider().query(
                        ProviderUris.Notes.notesUri,
                        new String[]{"title", "note_share_date", "note_share_key"}, "guid=?",
                        new String[]{noteGuid}, null);
            }
            if (c != null && c.moveToFirst()) {
                String title = c.getString(0);
                long publishDate = c.getLong(1);

                String shareUrl = null;
                String shareKey = c.getString(2);
                if (!TextUtils.isEmpty(shareKey)) {
                    shareUrl = String.format(session.getShardBase() + "sh/%s/%s", noteGuid, shareKey);
                }

                ret = new NoteSharingProperties(title, publishDate, shareUrl);
            }
            return ret == null ? NoteSharingProperties.getEmpty() : ret;
        } catch (Exception e) {
            log.logError("Exception while querying sharing info", e);
            return NoteSharingProperties.getEmpty();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    /**
     * Blocks the calling thread until NotePermissionHelper's Maybe emits; blockingGet returns null
     * if that Maybe completes without a value.
     */
    public SharingRestrictions getNoteShareSettings(String noteGuid) {
        return NotePermissionHelper.getNotebookRestrictions(this.account, noteGuid).blockingGet();
    }

    /**
     * Delegates to the account's UI helper, so account must be set by the two-argument
     * constructor.
     */
    @NonNull
    public List<NoteListCache.NotebookRecipient> getShareMembers(String noteGuid) {
        return account.getUiHelper().getShareRecipients(noteGuid);
    }

    /**
     * @param noteGuid The note GUID to check
     * @param shouldUpdateRemote Whether or not we should attempt to update the state from remote
     * @param linkedNotebookGuid Linked notebook guid
     * @return The sharing properties of the note
     */
    public NoteSharingProperties ensureNoteShared(String noteGuid, boolean shouldUpdateRemote, String linkedNotebookGuid)
            throws NetworkUtils.NetworkException, SQLiteException {
        // connection is declared outside the try so that finally can release it on every exit
        // path, including rethrown exceptions.
        UserStoreConnection connection = null;
        final Context context1 = this.context;
        final Account account = this.account;
        final boolean isLinkedNotebookNote = !TextUtils.isEmpty(linkedNotebookGuid);
        try {
            final AbstractSyncSession session = NotePermissionHelper.getSessionForType(
                    NotePermissionHelper.getNotePermissions(account, noteGuid).sessionType,
                    noteGuid, account);
            // No session means the current permissions give no remote route to the note, so the
            // empty properties are returned without touching the database.
            if (session == null) {
                log.logError("Current user does not have permissions to share this note.", null);
                return NoteSharingProperties.getEmpty();
            }
            connection = session.getSyncConnection();
            // Without shouldUpdateRemote, the method only reads the local record.
            if (shouldUpdateRemote) {
                if (NetworkUtils.isNetworkUnreachable(context1)) {
                    throw new NetworkUtils.NetworkException("Network Unreachable");
                }

                ContentValues values = new ContentValues();
                // Fetches the remote note only to read its attributes.
                NoteAttributes remoteAttrs = session.getNote(connection, noteGuid, false, false, false, false).getAttributes();
                //if remote share date exists with a valid share key don't update in DB
                if (remoteAttrs.isSetShareDate()) {
                    long remoteShareDate = remoteAttrs.getShareDate();
                    final NoteSharingProperties localShareStatus = queryShareStatus(account, session, noteGuid, isLinkedNotebookNote);
                    long localSharedDate = localShareStatus.getShareDateMs();

                    // The local row is refreshed when it has no share URL or its stored date
                    // differs from the remote one, and shareNote supplies the key to store.
                    // Example: remote date 500, local date 500 and a present URL leave values
                    // empty, so nothing is written.
                    if (localShareStatus.getUrl() == null || localSharedDate != remoteShareDate) {
                        String shareKey = session.shareNote(connection, noteGuid);
                        if (isLinkedNotebookNote) {
                            values.put("note_share_date", remoteShareDate);
                            values.put("note_share_key", shareKey);
                        } else {
                            values.put("note_share_date", remoteShareDate);
                            values.put("note_share_key", shareKey);
                        }
                    }
                } else {
                    // The note was unshared on remote so update DB's record of sharing info
                    if (isLinkedNotebookNote) {
                        // A remote note with no share date is treated as unshared, so date 0 and a
                        // null key are written locally.
                        values.put("note_share_date", 0);
                        values.put("note_share_key", (String)null);
                    } else {
                        values.put("note_share_date", 0);
                        values.put("note_share_key", (String)null);
                    }
                }
                // update record of remote
                if(values.size() > 0) {
                    try {
                        // Any failure of the local write becomes an SQLiteException, which the
                        // catch below logs and rethrows to the caller.
                        account.getTimer().update(Uri.withAppendedPath(isLinkedNotebookNote ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, noteGuid), values, null, null);
                    } catch (Exception e) {
                        throw new SQLiteException();
                    }
                }
            }
            // The result is always re-read from the database, so it reflects any write just made.
            return queryShareStatus(account, session, noteGuid, isLinkedNotebookNote);
        } catch (ParameterException | NoteSpec | IdentifierException e) {
            // Parameter, spec and identifier errors are only logged; the method then ends with the
            // empty properties after the try.
            log.logError("Can't Share Note", e);
        } catch (TException e) {
            // A TException from the service reaches the caller as a NetworkException.
            log.logError("Can't Share Note", e);
            throw new NetworkUtils.NetworkException("Network Unreachable");
        } catch (NetworkUtils.NetworkException | SQLiteException e) {
            // Network and database errors, including the one raised for a failed local write, are
            // rethrown unchanged after logging.
            log.logError("Can't Share Note", e);
            throw e;
        } catch (Exception e) {
            log.logError("Can't Share Note", e);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
        // Reached only after an exception was logged and not rethrown.
        return NoteSharingProperties.getEmpty();
    }


    /**
     * Start sharing a note. Returns the URL of the shared note, or null if sharing failed. A sync is
     * requested after a successful share.
     *
     * @param noteGuid Note GUID to start sharing
     * @param linkedNotebookGuid Linked notebook guid (could be null)
     * @return The URL to the note that was shared
     */
    public String startNoteSharing(String noteGuid, @Nullable String linkedNotebookGuid)
            throws NetworkUtils.NetworkException {

        // The network check runs before any session work, so an unreachable network is the only
        // case that throws; every later failure returns null.
        final Context context = this.context;
        final Account account = this.account;
        log.logDebug("startSharingNote() guid=" + noteGuid, null);
        if (NetworkUtils.isNetworkUnreachable(context)) {
            log.logDebug("startSharingNote() network is unreachable", null);
            throw new NetworkUtils.NetworkException("Network Unreachable");
        }
        String url = null;
        String shareKey = null;

        boolean linkedNotebook = !TextUtils.isEmpty(linkedNotebookGuid);
        UserStoreConnection connection = null;
        AbstractSyncSession session = null;
        // Any error while choosing the session or calling shareNote is caught here and leaves
        // shareKey null.
        try {
                session = NotePermissionHelper.getSessionForType(
                        NotePermissionHelper.getNotePermissions(account, noteGuid).sessionType,
                        noteGuid, account);
                if (session != null) {
                    connection = session.getSyncConnection();
                    shareKey = session.shareNote(connection, noteGuid);
                }

        } catch (Exception ex) {
            log.logError("Can't Share Note", ex);
            shareKey = null;
        } finally {
            // The connection is released before the local write and the sync request, so it is not
            // held during them.
            if (connection != null) {
                connection.release();
            }
        }
        // Example: shard base "B/", guid "g1" and key "k1" give url "B/sh/g1/k1". Only the key is
        // stored locally, not the share date; a failed write is only logged and the URL is still
        // returned.
        if (!TextUtils.isEmpty(shareKey) && session != null) {
            url = String.format(session.getShardBase() + "sh/%s/%s", noteGuid, shareKey);

            ContentValues values = new ContentValues();
            if (linkedNotebook) {
                values.put("note_share_key", shareKey);
            } else {
                values.put("note_share_key", shareKey);
            }
            try {
                account.getTimer().update(Uri.withAppendedPath(linkedNotebook ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, noteGuid), values, null, null);
            } catch (Exception e) {
                log.logError("startSharingNote() - Error while trying to update DB with share key", null);
            }

            // A sync is requested only after a key was obtained, never on failure.
            SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false), "startSharingNote");
        }

        // This returns null if sharing failed.
        DiagnosticsReport.logWithDetail(log, "startSharingNote()", "startSharingNote() - returning url: " + url);
        return url;
    }

    /**
     * Stop sharing a note.
     *
     * @param guid Note GUID to stop sharing
     * @param linkedNotebookGuid Linked notebook guid (could be null)
     * @return true if sharing was stopped
     */
    public boolean stopNoteSharing(String guid, String linkedNotebookGuid)
            throws NetworkUtils.NetworkException {

        // activity, not context, serves as the context here.
        final Activity activity = this.activity;
        final Account account = this.account;
        log.logDebug("stopSharingNote() guid=" + guid, null);
        // As in startNoteSharing, only this check throws to the caller. The NetworkException
        // raised below for a null session is caught by this method's own catch-all and becomes
        // false.
        if (NetworkUtils.isNetworkUnreachable(activity)) {
            log.logDebug("stopSharingNote() network is unrechable", null);
            throw new NetworkUtils.NetworkException("Network Unreachable");
        }
        boolean linkedNotebook = !TextUtils.isEmpty(linkedNotebookGuid);
        UserStoreConnection connection = null;
        try {
            final AbstractSyncSession session = NotePermissionHelper.getSessionForType(
                    NotePermissionHelper.getNotePermissions(account, guid).sessionType,
                    guid, account);
            if (session == null) {
                log.logDebug("stopSharingNote() session is null", null);
                throw new NetworkUtils.NetworkException("Session is null");
            }
            connection = session.getSyncConnection();
            // The remote stop comes first, and the local key is cleared only if it did not throw,
            // so a failed remote call leaves the local key in place.
            session.stopSharingNote(connection, guid);
            ContentValues values = new ContentValues();
            if (linkedNotebook) {
                values.put("note_share_key", (String) null);
            } else {
                values.put("note_share_key", (String) null);
            }
            // A failed local write is only logged; the method still returns true because the
            // remote share was already stopped.
            try {
                account.getTimer().update(Uri.withAppendedPath(linkedNotebook ? ProviderUris.LinkedNotes.linkedNotesUri : ProviderUris.Notes.notesUri, guid), values, null, null);
            } catch (Exception e) {
                log.logError("stopSharingNote() - Error while trying to remove share key from DB.", null);
            }

            SyncService.requestSync(activity, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false), "stopSharingNote");

            return true;
        } catch (Exception ex) {
            log.logError("Can't Share Note", ex);
        } finally {
            if (connection != null) {
                connection.release();
            }
        }
        return false;
    }

    /**
     * Returns whichever type ranks higher in sharePriorities, and one on a tie. Example: EMAIL (2)
     * against SMS (1) gives EMAIL; FACEBOOK against TWITTER, both 3, gives the first argument.
     */
    public ContactType higherPriority(ContactType one, ContactType other) {
        return sharePriorities.get(one) < sharePriorities.get(other) ? other : one;
    }

    /**
     * Builds a recipient row from a membership. The name looked up by user id is replaced by the
     * membership's display name when the lookup is empty or just echoes the id, for example id 42
     * looked up as "42".
     */
    public NoteListCache.NotebookRecipient toRecipient(Membership membership) {
        Account account = this.account;

        Contact contact = new Contact();
        String contactName = null;
        if (membership.isSetRecipientUserId()) {
            contactName = account.getMessaging().getUserName(membership.getRecipientUserId(), null);
        }
        if (TextUtils.isEmpty(contactName) || contactName.equals(Integer.toString(membership.getRecipientUserId()))) {
            contactName = membership.getDisplayName();
        }
        contact.setName(contactName);
        // The photo URL is looked up by recipient id whether or not that id is set.
        contact.setPhotoUrl(account.getMessaging().getUserPhotoUrl(membership.getRecipientUserId()));

        NoteListCache.NotebookRecipient recipient = new NoteListCache.NotebookRecipient(contact);
        recipient.id = membership.getRecipientUserId();
        // The privilege is stored as its int value, the form that updateShare compares against.
        recipient.privilege = membership.getPrivilege().getValue();

        return recipient;
    }

    /**
     * Marks the helper as destroyed so startShare becomes a no-op, closes the progress dialog, and
     * cancels the loader task with interruption, so no chooser appears afterwards.
     */
    public void onDestroy() {
        log.logDebug("onDestroy()", null);
        destroyed = true;
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.setOnCancelListener(null);
        }
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
            loadAppsTask = null;
        }
    }


    /**
     * Wraps one share target for buildPrivilegeChanges. recipient must be a MembershipInfo when
     * isUserRecipient is true and an Invitation otherwise, or the casts there throw.
     */
    public static class ShareRecipient {

        public boolean isUserRecipient;

        public Object recipient;

        public String recipientKey;

        public ShareRecipient(String name, boolean isUserRecipient, Object recipient, String recipientKey) {
            this.isUserRecipient = isUserRecipient;
            this.recipient = recipient;
            this.recipientKey = recipientKey;
        }

    }

    /**
     * With nothing to change, an already-completed Maybe holding an empty PermissionResult is
     * returned and the session is not used. Otherwise NotebookCallable runs only when the Maybe is
     * subscribed, once per subscription, and a null result makes the Maybe complete without a
     * value.
     */
    public Maybe<PermissionResult> createPermissionUpdate(final SharedNotebookSession session, final PermissionUpdate permissionUpdate) {
        if (ShareUtils.hasPendingChanges(permissionUpdate)) {
            return RxJavaPlugins.onAssembly(new MaybeFromCallable<>(new NotebookCallable(session, permissionUpdate)));
        } else {
            return RxJavaPlugins.onAssembly(new MaybeJust<>(new PermissionResult()));
        }
    }

    /**
     * True when any of the update's three change lists has an entry; an update built by
     * buildPrivilegeChanges for an unchanged privilege has none.
     */
    public static boolean hasPendingChanges(PermissionUpdate update) {
        return !CollectionUtils.isEmptyCollection(update.getUnshares())
                || !CollectionUtils.isEmptyCollection(update.getInvitationsToCreateOrUpdate())
                || !CollectionUtils.isEmptyCollection(update.getMembershipsToUpdate());
    }

    /**
     *
     * @param recipient A recipient
     * @param privilege A new desired privilege for them
     */
    public PermissionUpdate buildPrivilegeChanges(@NonNull ShareRecipient recipient, @Nullable SharePrivilege privilege) {
        // Builds at most one change: a null privilege unshares the recipient, a different
        // privilege updates it, and an equal privilege leaves the update empty.
        PermissionUpdate permissionUpdate = new PermissionUpdate();

        if (recipient.isUserRecipient) {
            MembershipInfo userRecipient = (MembershipInfo) recipient.recipient;

            // if deleting
            if (privilege == null) {
                // A user is unshared through an identity that holds their numeric user id.
                UserIdentity identity = new UserIdentity();
                identity.setType(IdentityType.EVERNOTE_USERID);
                identity.setLongIdentifier(userRecipient.getRecipientUserId());
                permissionUpdate.addToUnshares(identity);
            } else if (privilege != userRecipient.getBestPrivilege()) {
                // The recipient's MembershipInfo is changed in place before it is added, so the
                // caller's object carries the new privilege even if the update is never sent.
                userRecipient.setIndividualPrivilege(privilege);
                permissionUpdate.addToMembershipsToUpdate(userRecipient);
            }
        } else {
            Invitation invitationRecipient = (Invitation) recipient.recipient;
            if (privilege == null) {
                // An invitation is unshared through the identity stored on the invitation itself.
                permissionUpdate.addToUnshares(invitationRecipient.getRecipientUserIdentity());
            } else if (privilege != invitationRecipient.getPrivilege()) {
                // Also changed in place, like the membership branch.
                invitationRecipient.setPrivilege(privilege);
                permissionUpdate.addToInvitationsToCreateOrUpdate(invitationRecipient);
            }
        }

        return permissionUpdate;
    }

    /**
     * Updates or removes the share of a note for one recipient. Completes at once if the privilege is unchanged.
     */
    public Maybe<NoteMetadataResult> updateShare(final String noteGuid, final NoteListCache.NotebookRecipient recipient,
                                                 @Nullable final Membership membership,
                                                 @Nullable final InvitationUpdate invitationUpdate,
                                                 final NotePrivilege privilege) {

        // shouldUnshare and shouldUpdateShare are never both true. A privilege equal to
        // recipient.privilege returns an already-completed empty result with no remote call; for
        // example, recipient.privilege 2 and a privilege whose value is 2 stop here.
        final boolean shouldUnshare = privilege == null;

        final boolean shouldUpdateShare = privilege != null && privilege.getValue() != recipient.privilege;

        if ((privilege != null) && !shouldUpdateShare) {
            return RxJavaPlugins.onAssembly(new MaybeJust<>(new NoteMetadataResult()));
        }

        Callable<NoteMetadataResult> callable = new Callable<NoteMetadataResult>() {
            @Override
            public NoteMetadataResult call() throws Exception {
                // Built and sent only on subscription. For an update, membership wins over
                // invitationUpdate and is changed in place; for an unshare, a positive
                // recipient.id wins over a positive identityId. If no candidate applies, the
                // request still goes out with only the note guid.
                NoteRequest request = new NoteRequest();
                request.setNoteGuid(noteGuid);
                if (shouldUpdateShare) {
                    if (membership != null) {
                        membership.setPrivilege(privilege);
                        request.addToMembershipsToUpdate(membership);
                    } else if (invitationUpdate != null){
                        invitationUpdate.setPrivilege(privilege);
                        request.addToInvitationsToUpdate(invitationUpdate);
                    }
                } else if (shouldUnshare) {
                    if (recipient.id > 0) {
                        request.addToMembershipsToUnshare(recipient.id);
                    } else if (recipient.identityId > 0) {
                        request.addToInvitationsToUnshare(recipient.identityId);
                    }
                }
                // Per-recipient errors in the result are logged, not thrown, and the result is
                // emitted either way, so subscribers must check its errors themselves.
                final NoteMetadataResult result1 = account.getSession().getNoteMetadata(request);
                if (result1.isSetErrors()) {
                    for (final NoteError error : result1.getErrors()) {
                        if (error.isSetNotFoundException()) {
                            log.logError("updateShare error: not found", null);
                        } else if (error.isSetUserException()) {
                            log.logError("updateShare error", error.getUserException());
                        }
                    }
                }
                return result1;
            }
        };

        return RxJavaPlugins.onAssembly(new MaybeFromCallable<NoteMetadataResult>(callable));
    }

    /**
     * Returns null when the local query fails or finds no row, and when no share key exists
     * locally and none can be obtained from the service.
     */
    public static NoteShareInfo queryNoteShareInfo(final Account account, @NonNull String guid, @Nullable String linkedNotebookGuid) {

        NoteShareInfo ret = null;
        Cursor cursor = null;
        try {
            boolean isNoteInLinkedNotebook = !TextUtils.isEmpty(linkedNotebookGuid);
            String shareKey = null;
            Uri uri = (isNoteInLinkedNotebook ? ProviderUris.LinkedNotes.linkedNotesUri :
                    ProviderUris.Notes.notesUri);
            boolean querySuccessful = false;

            try {
                // Create new uri with limit param set to 1 row
                uri = uri.buildUpon().appendQueryParameter("limit", "1").build();
                log.logInfo("URI: " + uri, null);
                cursor = account.getNoteProvider().query(uri, null, "guid=?", new String[]{guid}, null);

                if ((cursor != null) && cursor.moveToFirst()) {
                    // dumpCursor prints the rows to System.out and restores the cursor's position,
                    // so the first row stays current for the reads below.
                    DatabaseUtils.dumpCursor(cursor);
                    querySuccessful = true;
                }
            } catch (Exception ex) {
                log.logError("createList()::error=", ex);
            }

            if (!querySuccessful) {
                log.logError("Some problem in querying to get note info", null);
                return null;
            }

            // The share key is read only if the row has that column; a missing column or an empty
            // key triggers the remote request below.
            int ind = cursor.getColumnIndex("note_share_key");
            if (ind >= 0) {
                shareKey = cursor.getString(ind);
                if (!TextUtils.isEmpty(shareKey)) {
                    log.logDebug("Share key is in DB", null);
                } else {
                    log.logDebug("Share key is NOT in DB", null);
                }
            }

            UserStoreConnection connection = null;
            AbstractSyncSession session = null;
            try {
                // Same session choice as the other share methods. A null session is thrown into
                // the catch below, which leaves session null, so the method returns null.
                session = NotePermissionHelper.getSessionForType(
                        NotePermissionHelper.getNotePermissions(account, guid).sessionType,
                        guid, account);
                if (session == null) {
                    log.logError("Current user does not have permissions to share this note.", null);
                    // Intentionally throw exception and bring it in catch block
                    throw new NetworkUtils.NetworkException("Session is null");
                }
                // If the share key is not in the DB, ask the service for it
                if (TextUtils.isEmpty(shareKey)) {
                    // A connection is opened only when there is no local key. The fetched key is
                    // used for the links but is not written to the database here, and a sync is
                    // requested.
                    connection = session.getSyncConnection();
                    shareKey = session.shareNote(connection, guid);
                    SyncService.requestSync(Evernote.getAppContext(), null, "share note," + ShareUtils.class.getName());
                }
            } catch (Exception ex) {
                log.logError("Can't Share Note", ex);
            } finally {
                if (connection != null) {
                    connection.release();
                }
            }
            // The cursor is still open, so title and source URL come from the row read before the
            // network call. Example: shard base "B/", guid "g1" and key "k1" give link
            // "B/sh/g1/k1" and picture "B/sh/g1/k1/thm/note/g1".
            if (!TextUtils.isEmpty(shareKey) && session != null) {
                ret = new NoteShareInfo();
                int col = cursor.getColumnIndex("title");
                if (col >= 0) {
                    ret.title = cursor.getString(col);
                }
                ret.pictureUrl = String.format(
                        session.getShardBase() + "sh/%1$s/%2$s/thm/note/%1$s", guid, shareKey);
                ret.link = String.format(session.getShardBase() + "sh/%s/%s", guid, shareKey);
                ret.registrationLink = "https://www.evernote.com/Registration.action";

                String contentTxt = account.getUiHelper().getNoteSnippet(guid);
                // The snippet is set only when non-empty; otherwise it stays null.
                if ((contentTxt != null) && !TextUtils.isEmpty(contentTxt)) {
                    ret.snippet = contentTxt;
                }
                int sourceUrl = cursor.getColumnIndex("source_url");
                if(sourceUrl >= 0){
                    ret.sourceUrl = cursor.getString(sourceUrl);
                }
            }
        } finally {
            // Closed on every exit, including the early null return.
            if (cursor != null) {
                cursor.close();
            }
        }

        log.logDebug("shareNote() - returning info: ", null);
        if (ret != null) {
            DiagnosticsReport.logIfNotProduction(log, ret.toString());
        }

        return ret;
    }

}
