/*
 * Handles text shared into the app. When the text is or contains a web URL, it shows a
 * QuickSendFragment over the activity content, first opening DefaultBusinessNotebookActivity if no
 * notebook is known; any other share goes unchanged to the note composer. The fragment reports the
 * user's choice through onQuickSend, which either opens the composer with the chosen notebook and
 * tags or fills a ClipDraftThread.ClipBuilder, then shows an explanation dialog or finishes.
 * onCreate must run first, since it sets clipIntent, clipSubject and clipUrl, which onQuickSend
 * reads. The last clip choice and notebook persist in SharedPreferences between launches.
 */
package com.evernote.clipper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.Toast;

import app.log.AppLogger;

import com.evernote.AppPreferences;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AccountUtils;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.help.TutorialCards;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.NewNoteAloneActivity;
import space.link.LinkUtils;
import com.evernote.note.composer.QuickSendFragment;
import com.evernote.ui.DefaultBusinessNotebookActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.DateTimeUtils;
import com.evernote.util.FeatureFlags;
import com.evernote.util.Global;
import com.evernote.util.SessionTracker;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Implements QuickSendFragment.ResultListener so the fragment added in showQuickSendFragment can
 * hand back the notebook, tags and clip choice through onQuickSend.
 */
public class ClipActivity extends EvernoteFragmentActivity implements QuickSendFragment.ResultListener {
    protected static final AppLogger log = new AppLogger("ClipActivity", null);

    /**
     * Set when the first clip is built in onQuickSend, inside synchronized(this), so a repeated
     * quick-send callback cannot build a second clip; the composer path never sets it.
     */
    private boolean clipStarted;
    /**
     * The share intent received in onCreate; onQuickSend passes it to the composer when the user
     * chooses not to clip.
     */
    protected Intent clipIntent;
    /**
     * EXTRA_SUBJECT of the share, given to the clip builder as its source app; it may be null.
     */
    protected String clipSubject;
    /**
     * URL taken from EXTRA_TEXT in onCreate, either the whole text or the first URL the matcher
     * finds in it.
     */
    protected String clipUrl;

    /**
     * Interval from DateTimeUtils.getShowInterval(1). If the start dialog was shown within it, the
     * dialog is skipped.
     */
    private long clipTime;
    /**
     * Read in the constructor from the application context, so it is ready before onCreate; it
     * holds the launch count, the last clip choice and the last notebook GUID.
     */
    private SharedPreferences prefs;

    public ClipActivity() {
        prefs = AppPreferences.getPreferences(Evernote.getAppContext());
    }
    @Override
    public String getGAName() {
        return "ClipActivity"; //$NON-NLS-1$
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    /**
     * Copies the share intent so clipIntent itself is left unchanged, retargets the copy at
     * NewNoteAloneActivity and clears any flags carried over from the share. Linked notebooks are
     * sent as LINKED_NOTEBOOK_GUID and others as NOTEBOOK_GUID; null notebook info or an empty tag
     * list adds no extra. Request code 1 makes onActivityResult finish this activity once the
     * composer returns.
     */
    private void startNoteComposer(Intent startIntent, final QuickSendFragment.NotebookInfo notebookInfo, final List<String> tagNames) {
        final Intent clipIntent = new Intent(startIntent);
        clipIntent.setClass(this, NewNoteAloneActivity.class);
        clipIntent.setFlags(0);
        if (notebookInfo != null) {
            if (notebookInfo.isLinked()) {
                clipIntent.putExtra("LINKED_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            } else {
                clipIntent.putExtra("NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
            }
        }
        if (tagNames != null && !tagNames.isEmpty()) {
            // The tags are put as an ArrayList, which is Serializable, copying them first when the
            // caller passed another List type.
            if (tagNames instanceof ArrayList) {
                clipIntent.putExtra("TAG_NAME_LIST", (ArrayList) tagNames);
            } else {
                clipIntent.putExtra("TAG_NAME_LIST", new ArrayList<String>(tagNames));
            }
        }
        startActivityForResult(clipIntent, 1);
    }

    private void showQuickSendFragment(String lastNotebookGuid) {
        // The count is raised and stored on every showing, so it reads 1, 2, 3, 4 across launches
        // and the education block below runs only on the launch where it equals 3.
        int launchCount = prefs.getInt("CLIPPER_LAUNCH_COUNT", 0) + 1;

        // Defaults to the user's last clip choice, or true when none has been stored.
        boolean clippedByDefault = prefs.getBoolean("lastShareClipped", true);
        prefs.edit().putInt("CLIPPER_LAUNCH_COUNT", launchCount).apply();
        // check if the remote webclipper is enabled for the current account
        if (!Global.features().isFeatureEnabledFor(FeatureFlags.Feature.WEB_CLIPPER, getAccount())) {
            clippedByDefault = false;
        }

        QuickSendFragment.ArgsBuilder builder = new QuickSendFragment.ArgsBuilder();

        // Show the education fragment only on the third launch
        if (launchCount == 3) {
            builder.setEducation(getString(R.string.clipper_education_title), getString(R.string.clipper_education_text));
            AnalyticsTracker.trackEvent("web_clipper", "clip_button", "open_clip_menu", 0);
            AnalyticsTracker.trackPageView("/webclipper_menu");
        }

        builder.setCheckBox(getString(R.string.clip_full_article), clippedByDefault);
        builder.setSelectedNotebookGuid(lastNotebookGuid);
        // One toast text is registered for each value of setToast's boolean argument.
        builder.setToast(getString(R.string.saving_full_article), true);
        builder.setToast(getString(R.string.creating_new_note_with_text), false);
        builder.setShowShareButton(false);

        /**
         * We extend QuickSendFragment to log clicks
         * in the quick send UI.
         */
        builder.setFragmentClass(QuickSendFragmentExtension.class);

        QuickSendFragment fragment = builder.build();

        // Added over android.R.id.content, the activity's root content area, so the activity needs
        // no layout of its own.
        getSupportFragmentManager()
                .beginTransaction().add(android.R.id.content, fragment).commit();
    }

    /**
     * Must stay public and static so the fragment manager can recreate it by reflection; each
     * override logs an analytics event before the normal behaviour runs.
     */
    public static class QuickSendFragmentExtension extends QuickSendFragment {
        @Override
        protected void openTagEditor() {
            AnalyticsTracker.trackEvent("web_clipper", "clip_menu", "add_tag", 0);
            super.openTagEditor();
        }

        @Override
        protected void openNotebookPicker() {
            AnalyticsTracker.trackEvent("web_clipper", "clip_menu", "change_notebook", 0);
            super.openNotebookPicker();
        }
    }

    /**
     * Dialog ids passed to betterShowDialog and resolved by buildDialog.
     */
    private static final int DLG_NOT_SUPPORTED = 1;
    private static final int DLG_CLIPPER_DIALOG = 324;

    /**
     * Returns null for any id it does not know. The not-supported dialog only removes itself,
     * while the clipper dialog's button also finishes the activity, which ends the clip flow.
     */
    @Override
    public Dialog buildDialog(int id) {
        app.text.TrackingTextHelper.logDebugWithInt("buildDialog id=", id, log, null);
        switch(id) {
            case DLG_NOT_SUPPORTED:
                return new ENAlertDialogBuilder(this)
                    .setTitle(R.string.clip_device_not_supported_title)
                    .setMessage(R.string.clip_device_not_supported_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(DLG_NOT_SUPPORTED);
                        }
                    })
                    .create();
            case DLG_CLIPPER_DIALOG:
                return new ENAlertDialogBuilder(this)
                    .setMessage(R.string.hooks_and_triggers_trigger_2_step_3_dialog_text)
                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(DLG_CLIPPER_DIALOG);
                            finish();
                        }
                    })
                    .create();
            default:
                return null;
        }
    }

    /**
     * Saves the clip choice, and the notebook GUID only when it is non-empty, before acting, so
     * the next showQuickSendFragment starts from them; LAST_USER_ID is stored so the next onCreate
     * picks this account. With null notebook info the account's default notebook is used.
     * Declining to clip always opens the composer, while the clip branch runs at most once per
     * activity.
     */
    @Override
    public void onQuickSend(final QuickSendFragment.NotebookInfo notebookInfo, final ArrayList<String> tagNames,
            final boolean shouldClip, final boolean bOpenShareDialog) {
        // Remember the clip choice and the chosen notebook
        final SharedPreferences.Editor editor = prefs.edit().putBoolean("lastShareClipped", shouldClip);
        if (notebookInfo != null && !TextUtils.isEmpty(notebookInfo.getNotebookGuid())) {
            editor.putString("CLIPPER_LAST_NOTEBOOK_GUID", notebookInfo.getNotebookGuid());
        }
        editor.apply();
        AppPrefs.LAST_USER_ID.setValue(getAccount().getUserId());
        // The lock makes the clipStarted check and set atomic across callers.
        synchronized (this) {
            QuickSendFragment.NotebookInfo _notebookInfo = notebookInfo;
            if (_notebookInfo == null) {
                final Account account = getAccount();
                _notebookInfo = QuickSendFragment.NotebookInfo.fetch(account.getInfo().getDefaultNotebookGuid(), account);
            }

            if (!shouldClip) {
                // Pass clip intent to the note composer
                startNoteComposer(clipIntent, _notebookInfo, tagNames);
            } else if (!clipStarted){
                // Set before the builder work, so a repeated call falls through without building
                // anything.
                clipStarted = true;
                ClipDraftThread.ClipBuilder builder = new ClipDraftThread.ClipBuilder(this, getAccount());
                builder.setSourceApp(clipSubject);
                builder.notebook = _notebookInfo;
                builder.setTags(tagNames);
                builder.setOpenShareDialog(bOpenShareDialog);
                builder.setDescription("android.clipper.evernote"); //$NON-NLS-1$
                builder.setUrl(clipUrl);
                TutorialCards.updateFeatureUsed(this, TutorialCards.FeatureType.WEB_CLIPPER, true);
                // A stored time of 0 means no clip has been recorded yet, so the card event below
                // is logged only for the first clip while the card series is active; the time is
                // then overwritten with now.
                final long ltv = AppPreferences.getLong("PREFS_LAST_WEB_CLIP_TIME", 0L);
                if (ltv == 0 && HvaCards.isCardSeriesActive()) {
                    HvaCards.logEvent("clip", "satisfied");
                }
                AppPreferences.putLong("PREFS_LAST_WEB_CLIP_TIME",  System.currentTimeMillis());
                clipTime = DateTimeUtils.getShowInterval(1);

                // When the dialog was shown too recently, the activity just finishes; otherwise
                // the current time is stored first, and the dialog is shown, whose button finishes
                // the activity.
                if (DateTimeUtils.isWithin(AppPreferences.getLong("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME", 0L), clipTime)) {
                    finish();
                } else {
                    AppPreferences.saveCurrentTime("CLIP_ACTIVITY_START_DIALOG_SHOW_TIME");
                    betterShowDialog(DLG_CLIPPER_DIALOG);
                }
            }
        }
    }

    /**
     * Request code 1 is the composer from startNoteComposer and always finishes, whatever the
     * result. Request code 2 is the business notebook picker: the default business notebook is
     * read again, and the quick-send UI opens with it when set; when it is still empty, the
     * activity finishes. Other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        case 1:
            finish();
            break;
        case 2:
            final String businessNotebookGuid = this.getAccount().getInfo().getDefaultBusinessNb();
            if (!TextUtils.isEmpty(businessNotebookGuid)) {
                showQuickSendFragment(businessNotebookGuid);
            } else {
                finish();
            }
            break;
        }
    }

    /**
     * The account with the last stored user id is used when it exists and is signed in. Otherwise
     * the current account is kept only when active; if it is not, a toast is shown and the
     * activity finishes. An unhandled share goes straight to the composer, a NOTE_GUID extra fills
     * a clip builder from extras, and any other handled share opens the quick-send UI or the
     * notebook picker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int accountId = AppPrefs.LAST_USER_ID.getValue();
        final Account waVal = Global.accountManager().getAccountById(accountId);
        if (waVal != null && waVal.isSignedIn()) {
            setAccount(waVal, false);
        }
        else if(!getAccount().isActive()) {
            log.debug("User not signed in", null); //$NON-NLS-1$
            ToastUtils.showToastWithGravity(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            ToastUtils.showToastWithGravity(R.string.clip_type_not_supported, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
            finish();
            return;
        }

        clipIntent = intent;

        // Determine clip type
        boolean handled = false;

        clipSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence url = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        String type = intent.getType();

        // Only untyped or text/plain shares are inspected for a URL; any other MIME type, or a
        // missing EXTRA_TEXT, leaves handled false.
        if (type == null || "text/plain".equals(type)) {
            if (url != null) {
                // Check for a simple url only
                Matcher m = Patterns.WEB_URL.matcher(url);
                if (m.matches() && !LinkUtils.isNoteLink(android.net.Uri.parse(url.toString()))) {
                    clipUrl = url.toString();
                    // A URL pointing at a /webclipper/android/ page gets the same ?hide=true
                    // suffix that getLearnMoreIntent adds.
                    if (clipUrl.toLowerCase().contains("/webclipper/android/")) {
                        clipUrl += "?hide=true";
                    }
                    handled = true;
                }
                else {
                    // Try to capture a url anyway, with the same matcher
                    if (url.length() < 280) {
                        if (m.find()) {
                            // The first URL the matcher finds becomes clipUrl and marks the share
                            // as handled.
                            clipUrl = m.group();
                            String text = url.toString();
                            String link = clipUrl;
                            StringBuilder html = new StringBuilder();
                            for (String line : text.split("\n")) {
                                html.append("<div>");
                                html.append(line);
                                html.append("</div>");
                            }
                            // The linked HTML is built but not used
                            html.toString().replace(link, "<a href=\"" + link + "\">" + link + "</a>");
                            handled = true;
                        }
                    }
                }
            }
        }

        // The composer gets the share with no notebook or tags; this activity stays open until the
        // composer returns with request code 1.
        if (!handled) {
            startNoteComposer(intent, null, null);
            return;
        }

        // Session tracking runs only for shares handled as URLs.
        SessionTracker.getInstance().track(getAccount());

        String guid = intent.getStringExtra("NOTE_GUID");
        // With a NOTE_GUID extra the quick-send UI is not shown; instead a ClipBuilder is filled
        // from the IS_LINKED and REASON extras.
        if (guid != null) {
            boolean isLinked = intent.getBooleanExtra("IS_LINKED", false);
            String source = intent.getStringExtra("REASON");

            ClipDraftThread.ClipBuilder builder = new ClipDraftThread.ClipBuilder(this, this.getAccount());
            builder.setSourceApp(clipSubject);
            builder.notebookName = guid;
            builder.linkedNotebook = isLinked;
            builder.source = source;
            builder.setUrl(clipUrl);
        } else {
            AnalyticsTracker.trackEvent("web_clipper", "clip_button", "show_clip_button", 0);
            // savedInstanceState is null only on a fresh start; after recreation the fragment
            // manager restores the existing fragment, so it is not added twice.
            if (savedInstanceState == null) {
                final Account account = getAccount();

                // Local accounts start from their default notebook and others from the default
                // business notebook; a stored CLIPPER_LAST_NOTEBOOK_GUID overrides either.
                String lastNotebookGuid = account.isLocal() ? account.getInfo().getDefaultNotebookGuid() :
                    account.getInfo().getDefaultBusinessNb();
                lastNotebookGuid = prefs.getString("CLIPPER_LAST_NOTEBOOK_GUID", lastNotebookGuid);

                // With no notebook GUID and the picker not skipped,
                // DefaultBusinessNotebookActivity is opened with request code 2, and
                // onActivityResult continues the flow.
                if (TextUtils.isEmpty(lastNotebookGuid)
                        && !AppPrefs.Flags.SKIP_BUSINESS_NOTEBOOK_PICKER.getValue()) {
                    final Intent pickBusinessNotebookIntent = new Intent(this, DefaultBusinessNotebookActivity.class);
                    Global.accountManager().putAccountExtra(pickBusinessNotebookIntent, account);
                    startActivityForResult(pickBusinessNotebookIntent, 2);
                } else {
                    // Show share UI
                    showQuickSendFragment(lastNotebookGuid);
                }
            }
        }
    }

    /**
     * Logs the url_drag event each time the activity is destroyed, whatever path it took.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        AnalyticsTracker.trackEventWithData("url_drag", "drag_to_clipper_suc", "", null);
    }
}
