package com.evernote.ui.note;

import app.note.ServiceLevel;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import animation.CancellableAnimationListener;

import com.balysv.materialmenu.MaterialMenuDrawable;
import app.breadcrumb.ActionLog;

import com.evernote.Evernote;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.client.tracker.TrackingParam;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.ShortLivedValue;
import com.evernote.help.ClickThrottle;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.javascript.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.sharing.qzone.QzoneHost;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NoteImages;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.helper.UiFileHelper;
import com.evernote.ui.long_image.LongImagePreviewActivity;
import com.evernote.ui.note.noteversion.HistoryListActivity;
import com.evernote.ui.skittles.SkittleScrollTracker;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.ActivityHelper;
import com.evernote.util.BackgroundRunner;
import com.evernote.util.ClipboardText;
import com.evernote.util.DeviceUtils;
import com.evernote.util.DialogFactory;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FeatureFlags;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.evernote.util.MimeTypeUtil;
import com.evernote.util.NoteWebLink;
import com.evernote.util.UpdateGuidManager;
import com.evernote.util.WebViewPdfWriter;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.material.vip.common.sync.MaterialSyncService;
import com.obnevio.share.dialog.ShareNoteDialog;

import d3.b_2;

import functional.Callback;
import functional.OptionalValue;

import app.log.AppLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;


import org.json.JSONObject;

import com.google.gson.JsonParser;

import dragdrop.DragAndDropHelper;
import dragdrop.DropListener;


import kotlin.Pair;
import saving.SaveResult;
import com.obnevio.lightnote.R;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import lifecycle.LifecycleTransformers;
import notelock.NoteLockResult;
import notelock.NoteLockUpdater;
import reactive.ErrorLoggingObserver;
import workspace.AccountSpace;

/**
 * Typed on RichTextComposerCe, so the inherited composer field is the web composer.
 * onScrollChanged serves the scroll listener interface, and the instance is handed to
 * QzonePresenter as its host.
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.OnScrollChangedListener, QzoneHost,
        com.evernote.note.composer.richtext.RichTextComposer.ComposerHost, com.evernote.ui.ActionBarInterface
{

    protected static final AppLogger LOG = AppLogger.forClass(CeNoteFragment.class);
    /**
     * Non-null only while captureOverflowButton's layout listener is registered on the decor view.
     * It goes back to null once the overflow button has been wired, which lets a later call
     * register a new listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Parent of the edit skittle; it slides down by the undo/redo bar's height when that bar fades
     * out.
     */
    protected ViewGroup skittleContainer;
    /**
     * Registered in onCreate and unregistered in onDestroy; it refreshes the summary item on
     * connectivity changes.
     */
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Chooses the unpublish confirmation over sharing in sendNote, and the published icon in
     * getSendIcon.
     */
    protected boolean published;
    /**
     * Created once by showConvertProgress and then reused; dismissConvertProgress only dismisses
     * it, so the same dialog comes back on the next conversion.
     */
    protected ProgressDialog convertProgressDialog;
    /**
     * The create_summary item from the last updateMenuItem pass. updateSummaryMenu and the
     * connectivity receiver change it later, also from asynchronous callbacks.
     */
    private MenuItem summaryMenuItem;
    /**
     * The floating undo/redo bar and its two buttons, found in onCreateView. The buttons carry the
     * same ids as the undo_btn and redo_btn menu items, which is how a tap on them is dispatched
     * as a menu selection.
     */
    View undoRedoContainer;
    View undoButton;
    View redoButton;
    ViewStub rteToastStub;
    /**
     * Null until onCreateView; its uses check it for null first.
     */
    protected FindInNoteControl findInNoteControl;
    private QzonePresenter qzonePresenter;
    /**
     * Plays audio attachments opened through Cd; released in onDestroy.
     */
    private com.evernote.audio.AudioPlayer audioPresenter;
    /**
     * Built on the second getCheckmarkDrawable call and reposted there, so the icon animation runs
     * 200 ms after the last call of a burst.
     */
    private Runnable toolbarRefreshRunnable;
    /**
     * Inflated in createContentView; updateEditSkittleAppearance does nothing while it is null.
     */
    protected EditSkittle editSkittle;
    /**
     * Turns scroll deltas into slide-in or slide-out decisions for the skittle; onScrollChanged
     * resets it after each change it causes.
     */
    private SkittleScrollTracker scrollTracker;
    /**
     * Makes isReadOnly() true and gives readOnlyReasonRes its notebook message.
     */
    protected boolean notebookNotSynced = false;
    /**
     * A NOTE_UPLOADED broadcast that finds this set clears it and starts sharing with attachments;
     * SYNC_ERROR clears it and shows a failure toast.
     */
    protected boolean saveAndSyncPending = false;
    /**
     * Holds the note title and the decryption check data; saveEncryptedText uses it to shape
     * decrypted content for the kind of editor in use.
     */
    public NoteContentConverter noteContentConverter = new NoteContentConverter();
    /**
     * Whether the composer is being edited right now. It changes only through setUserEditing, is
     * restored from saved state, and feeds the icon state, toolbar and skittle.
     */
    protected boolean userEditing = false;
    /**
     * Edit mode as the user asked for it, kept apart from userEditing. startEditing with
     * enterEditMode sets it; exitEditMode, handleCustomSave and leaving full screen clear it; Zb
     * keeps it on for new notes. It is saved with the instance state.
     */
    private boolean editMode = false;
    /** Set when the check mark was tapped; the next change is then saved at once. */
    private boolean saveClicked;
    /** Whether find-in-note is open. */
    protected boolean findingInNote;
    /**
     * Set when a home tap is not a check-mark save. shouldSkipViewMode replaces it with the launch
     * intent's extra whenever the activity has an intent.
     */
    private boolean skipViewMode = false;
    /** Set when the note hands off to a note link or to the editor's dirty check. */
    protected boolean handedOff;
    /** Keeps the rich-text toolbar off while set. */
    protected boolean richTextToolbarDisabled;
    /** Starts the fragment's view transparent, to be faded in. */
    protected boolean fadeInOnCreate;
    /** Skips the read-only reasons and lets the status give its own message. */
    protected boolean skipReadOnlyReasons;
    /** Ids of the items the overflow screen last listed; undo tapped there brings up the floating undo bar. */
    protected final java.util.Set<Integer> overflowItemIds = new java.util.HashSet<>();
    /**
     * Pending flag for the auto-save. scheduleAutoSave reads it, and cancelAutoSave and this onExpired()
     * override reset it to false.
     */
    private ShortLivedValue<Boolean> autoSaveDebouncer = new ShortLivedValue<Boolean>(3000L) {
        @Override
        protected synchronized void onExpired() {
            set(Boolean.FALSE);
        }
    };
    /**
     * Set only by onTextSizeOverLimit and never cleared in this class; it makes the note read-only
     * with its own message.
     */
    private boolean textSizeOverLimit = false;
    /**
     * Read from the launch intent in onCreateView; scheduleEditableRefresh acts only while it is
     * set.
     */
    private boolean launchedFromPadLandscape = false;
    /**
     * A refresh postponed until the fragment is visible again. Sync broadcasts and
     * markReloadOnResume set it. onResume consumes it with a refresh request, and a note-link
     * result (request 120) consumes it with a full draft reload.
     */
    private boolean reloadOnResume = false;
    /**
     * Set when a note link was opened (openNoteLink or SaveTask); afterwards a SAVE_NOTE_DONE for
     * this note marks a reload on resume.
     */
    private boolean noteLinkOpened = false;
    /**
     * Lets the overflow screen open at most once per 1000 ms.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(1000L);
    protected boolean convertPending = false;
    /** A lock that another editor holds shows the lock dialog. */
    private final NoteLockUpdater.Callback lockDialogCallback = result -> {
        if (result.status != NoteLockUpdater.Status.SUCCESS) {
            mHandler.post(() -> betterShowDialog(3378));
        }
    };
    /**
     * Both share flags are reset by shareAfterSave before a share starts.
     */
    protected boolean shareDialogShown = false;
    protected boolean shareCancelled = false;
    /** Cleared once the editor's dirty report has become a content change. */
    public boolean contentChanged;
    /**
     * Set by onCleared and cleared by onRichTextFailed; setRichTextReady ignores repeats.
     */
    private boolean richTextReady = false;
    @Nullable
    private screenshot.longshot.LongScreenshot longImagePreviewTask = null;
    /**
     * Dark mode read once when generateLongImagePreview starts, so both capture passes and
     * cancelLongImagePreview restore with the same value.
     */
    private boolean darkModeEnabled = false;
    /**
     * Runs when the auto-save delay ends. It does nothing once the activity has exited or isSaving is
     * set. It saves only when the navigation icon is CHECK and save-and-continue is allowed. saveClicked is
     * set whenever the icon is CHECK, even if the save is then skipped.
     */
    private Runnable autoSaveRunnable = new Runnable() {
        @Override
        public void run() {
            if (mActivity == null || mActivity.mbIsExited || isSaving) {
                return;
            }
            LOG.debug("AUTO SAVE RUNNABLE STARTING ");
            if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK) {
                saveClicked = true;
                if (isSaveAndContinueEnabled()) {
                    ActionLog.logEvent("AUTO SAVE IN PROGRESS");
                    LOG.debug("AUTO SAVE IN PROGRESS");
                    // startSave is overridden below, so this also removes the auto-save runnable
                    // and resets the debouncer.
                    startSave(false);
                }
            }
            ActionLog.logEvent("AUTO SAVE DONE");
            LOG.debug("AUTO SAVE DONE");
        }
    };
    /**
     * Runs when the undo/redo bar's fade-out ends. The bar goes INVISIBLE first, so it still takes
     * its space while the skittle container slides down by the bar's height over 200 ms. Only at
     * the slide's end is the bar removed from layout, in the same step that resets the
     * translation, so the skittle stays where the slide left it.
     */
    protected final CancellableAnimationListener undoRedoAnimationListener = new CancellableAnimationListener() {
        @Override
        public void onEnd(Animation animation) {
            undoRedoContainer.setVisibility(View.INVISIBLE);
            ViewGroup container = skittleContainer;
            // Without a skittle container the bar just stays INVISIBLE.
            if (container != null) {
                container.animate().setDuration(200L).translationY(undoRedoContainer.getHeight())
                        .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        skittleContainer.setTranslationY(0.0F);
                        undoRedoContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).start();
            }
        }

        @Override
        public void onStart(Animation animation) {
        }

        @Override
        public void onCancelledEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Posted by showUndoRedoBar. It starts the slow fade only while the bar is VISIBLE, so a run
     * after the bar is already hidden does nothing.
     */
    private final Runnable hideUndoRedoRunnable = new Runnable() {
        @Override
        public void run() {
            if (undoRedoContainer.getVisibility() != View.VISIBLE) {
                return;
            }
            Animation animation = AnimationUtils.loadAnimation(appContext, com.obnevio.lightnote.R.anim.fade_out_slow);
            animation.setAnimationListener(undoRedoAnimationListener);
            undoRedoContainer.startAnimation(animation);
        }
    };
    /**
     * Nothing happens while isUserEditing() holds. Otherwise any queued copy of this runnable is removed
     * before the toolbar is hidden.
     */
    protected final Runnable hideToolbarRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isUserEditing()) {
                mHandler.removeCallbacks(CeNoteFragment.this.hideToolbarRunnable);
                getToolbar().setVisibility(View.GONE);
            }
        }
    };
    /**
     * Every URI item is attached, and the drop is accepted if any of them was. Without a title the
     * label is the current time in milliseconds.
     */
    private final DropListener dropListener = new DropListener() {
        @Override
        public boolean onDropEvent(List<DragAndDropHelper.DropItem> draggedItems) {
            LOG.debug("mDragListener.onDropEvent():: " + draggedItems);
            boolean dropAccepted = false;
            if (draggedItems == null) {
                return false;
            }
            for (DragAndDropHelper.DropItem item : draggedItems) {
                if (item.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri);
                    CharSequence title = item.text;
                    String label = title != null ? title.toString() : "" + System.currentTimeMillis();
                    // |= keeps the result true once any item was accepted; a later failure cannot
                    // clear it.
                    dropAccepted |= handleDragAndDropUri(item.mimeType, label, item.uri);
                    continue;
                }
                LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.");
            }
            LOG.debug("mDragListener.onDropEvent():: returning " + dropAccepted);
            if (dropAccepted) {
                AnalyticsTracker.trackEvent("internal_android", getGaScreenName(), "MultiWindowDragAndDrop", 0L);
            }
            return dropAccepted;
        }
    };
    /**
     * Rejected while isSimpleRichText is false. Non-blank text wins over URIs, and among several text items the
     * last one is used. Types and uris are filled together, so their indexes line up.
     */
    private final DropListener editBoxDropListener = new DropListener() {
        @Override
        public boolean onDropEvent(List<DragAndDropHelper.DropItem> draggedItems) {
            LOG.debug("mEditBoxDragListener.onDropEvent():: " + draggedItems);
            if (!isSimpleRichText) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.");
                return false;
            }
            if (draggedItems == null) {
                return false;
            }
            boolean dropAccepted = false;
            String text = null;
            List<Uri> uris = new ArrayList<>();
            List<String> types = new ArrayList<>();
            for (DragAndDropHelper.DropItem item : draggedItems) {
                CharSequence itemText = item.text;
                if (itemText != null && !itemText.toString().trim().isEmpty()) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text");
                    text = item.text.toString();
                    continue;
                }
                if (item.uri != null) {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.");
                    types.add(item.mimeType);
                    uris.add(item.uri);
                }
            }
            if (text != null) {
                dropAccepted = composer.pasteDraggedText(text);
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text");
            } else if (!uris.isEmpty()) {
                for (int i = 0; i < uris.size(); i++) {
                    // Every uri is labelled attachment, and one accepted uri is enough to accept
                    // the whole drop.
                    dropAccepted |= handleDragAndDropUri(types.get(i), "attachment", uris.get(i));
                    LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri");
                }
            } else {
                LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach");
            }
            if (dropAccepted) {
                AnalyticsTracker.trackEvent("internal_android", getGaScreenName(), "MultiWindowDragAndDrop", 0L);
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning " + dropAccepted);
            return dropAccepted;
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so all setup
     * happens in the lifecycle methods instead.
     */
    public CeNoteFragment() {
    }

    /**
     * A note with content qualifies unless it holds an ink resource. An empty note qualifies only
     * when hasRasterOnlyResources() holds. isBusiness() selects the team rule over the personal one.
     */
    void setMenuItemEnabled(MenuItem item, boolean hasContent) {
        // Signed out or detached, the item keeps whatever state it had.
        if (getAccount().isSignedIn() && getContext() != null) {
            // A fresh b_2 per call; it is handed to the team or personal template update below.
            b_2 settings = new b_2();
            boolean eligible;
            if (hasContent) {
                eligible = !hasInkResource();
            } else {
                eligible = hasRasterOnlyResources();
            }
            if (isBusiness()) {
                updateTeamTemplateItem(item, settings, eligible);
            } else {
                updatePersonalTemplateItem(item, settings, eligible);
            }
        }
    }

    /**
     * Upsell for creating a template, reached from create_template on BASIC and PLUS accounts. The
     * message prefers the remote paywall text. Accepting opens TierCarouselActivity aimed at PRO,
     * and both buttons are tracked as upsell events.
     */
    private void showTemplateUpgradeDialog() {
        String defaultMsg = mActivity.getString(com.obnevio.lightnote.R.string.dialog_template_upgrade_msg);
        String paywallMsg = paywall.PaywallConfig.getText("paywall_discount_templates");
        // An empty or absent paywall text falls back to the built-in message.
        String upgradeMsg = TextUtils.isEmpty(paywallMsg) ? defaultMsg : paywallMsg;
        jl.b_2.f(mActivity, mActivity.getString(com.obnevio.lightnote.R.string.dialog_template_upgrade_title),
                mActivity.getString(com.obnevio.lightnote.R.string.dialog_template_upgrade_msg),
                upgradeMsg,
                mActivity.getString(com.obnevio.lightnote.R.string.dialog_template_upgrade_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        Account currentAccount = Global.accountManager().getAccount();
                        ServiceLevel intentToBuy = ServiceLevel.PRO;
                        // The activity is checked at tap time, not when the dialog was built.
                        if (mActivity != null) {
                            String paywallSource = paywall.PaywallConfig.getCode("paywall_discount_templates");
                            // Same fallback for the purchase source: an empty paywall code gives
                            // save_as_custom_template.
                            String source = TextUtils.isEmpty(paywallSource) ? "save_as_custom_template" : paywallSource;
                            Intent intent = TierCarouselActivity.createIntent(currentAccount, mActivity, true,
                                    intentToBuy, source);
                            mActivity.startActivity(intent);
                        }
                        AnalyticsTracker.trackEvent("templates", "click_accept_upsell", "create_custom_template");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsTracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template");
                    }
                })
                .show();
    }

    /**
     * Acts only for NewNoteActivity opened from a pad-landscape tap while still in pad landscape.
     * After 100 ms the composer is made editable, and focus is requested from its callback.
     * onEditorReady calls this.
     */
    private void scheduleEditableRefresh() {
        if (mActivity instanceof NewNoteActivity && isPadLandscape() && launchedFromPadLandscape) {
            composer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    composer.setEditable(true, new RichTextComposerCe.OnEditableSetListener() {
                        @Override
                        public void onEditableSet() {
                            CeNoteFragment.this.composer.requestRTCFocus();
                        }
                    });
                }
            }, 100L);
        }
    }

    private void trackPublishClick() {
        AnalyticsTracker.trackEvent("discover", "click_publish", "");
    }

    /** Whether the note is edited together in real time: a saved note of the real-time editor's content class. */
    public boolean isCoEditing() {
        return !isNewNote && getGuid() != null && content.ContentClasses.RTE.value().equals(
                getAccount().getUiHelper().getContentClass(getGuid(), isLinkedNote()));
    }

    /**
     * Export needs a note that the account's UI helper does not report dirty and no
     * save-and-continue available. Example: unsaved changes on a writable, unlocked note that is
     * not saving disable export; the same changes on a read-only note do not.
     */
    private boolean isExportEnabled() {
        return !Global.accountManager().getAccount().getUiHelper().isDirty(getGuid(), false) && !isSaveAndContinueEnabled();
    }

    /**
     * Shares through trackPublishClick, first warning once when the note holds a file attachment.
     * Once the warning preference is set, calls go straight to trackPublishClick. Otherwise
     * attachments are gathered on the io scheduler and the result is handled on the main thread.
     */
    private void shareNoteWithAttachments() {
        if (android.preference.PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("share_note_with_attachment_file", false)) {
            trackPublishClick();
            return;
        }
        // One value is emitted; any attachment whose mType lies from 0 to 12 counts as a file.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                ArrayList<Attachment> attachments = new ArrayList<>();
                ArrayList<NoteImages.ImageInfo> imageInfos = new ArrayList<>();
                CeNoteFragment.this.collectAttachments(attachments, imageInfos);
                boolean hasFile = false;
                for (Attachment attachment : attachments) {
                    if (attachment != null) {
                        int type = attachment.mType;
                        if (type >= 0 && type <= 12) {
                            hasFile = true;
                        }
                    }
                }
                emitter.onNext(hasFile);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorLoggingObserver<Boolean>() {
            private void onGotIt(DialogInterface dialog, int which) {
                dialog.dismiss();
                trackPublishClick();
            }

            @Override
            public void onNext(Boolean hasFile) {
                if (hasFile) {
                    new AlertDialog.Builder(CeNoteFragment.this.mActivity)
                            .setMessage(com.obnevio.lightnote.R.string.note_share_attachments_type_file)
                            .setPositiveButton(com.obnevio.lightnote.R.string.got_it,
                                    (dialog, which) -> onGotIt(dialog, which))
                            .create()
                            .show();
                    // The preference is written when the notice is shown, not when it is
                    // acknowledged, so it appears at most once even if dismissed without OK.
                    android.preference.PreferenceManager.getDefaultSharedPreferences(CeNoteFragment.this.mActivity).edit().putBoolean("share_note_with_attachment_file", true).apply();
                } else {
                    trackPublishClick();
                }
            }
        });
    }

    /**
     * Export needs the feature available, a note not in the trash, a note outside co-spaces and
     * the right to change its share permissions. A co-space note is never exportable here, and a
     * failing permission lookup counts as no.
     */
    private boolean canExportToEt() {
        if (!com.obnevio.c2t.C2tUtilsKt.isC2tAvailable()) {
            return false;
        }
        if (isDeletedNote()) {
            return false;
        }
        if (!noteHeaderView.isCoSpaceNote()) {
            try {
                return Global.accountManager().getAccount().getUiHelper().canModifySingleNoteSharePermissions(getGuid());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    private void cancelHideToolbar() {
        mHandler.removeCallbacks(hideToolbarRunnable);
    }

    /**
     * Pushes fresh item states to the overflow screen only when it is the visible activity.
     * buildMenuItemStates also rebuilds overflowItemIds as it goes.
     */
    private void updateRightDrawerStates() {
        Activity activity = Global.visibility().getCurrentActivity();
        if (activity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) activity).updateStates(buildMenuItemStates());
        }
    }

    /**
     * True as soon as one draft resource has the ink MIME type; no draft, no resources or any
     * exception gives false.
     */
    private boolean hasInkResource() {
        com.evernote.note.composer.draft.Draft draft = this.draft;
        if (draft == null) {
            return false;
        }
        try {
            List<DraftResource> resources = draft.getResources(false);
            if (resources != null && resources.size() != 0) {
                for (DraftResource resource : resources) {
                    if (TextUtils.equals(resource.mMime, "application/vnd.evernote.ink")) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void refreshMenuState() {
        updateRightDrawerStates();
    }

    /**
     * Closes find-in-note when it is open; otherwise opens it with the keyboard on the last bound
     * search item. startFromLastItem only warns when no item was bound yet.
     */
    private void toggleFindInNote() {
        FindInNoteControl control = findInNoteControl;
        if (control != null) {
            if (findingInNote) {
                control.collapse();
            } else {
                control.requestFocusOnExpand();
                findInNoteControl.startFromLastItem();
            }
        }
    }

    /**
     * A published note asks to unpublish; any other note is shared.
     */
    private void sendNote() {
        if (published) {
            showUnpublishConfirm();
        } else {
            shareNoteWithAttachments();
        }
    }

    /**
     * Confirm handler of the unpublish dialog: it reads the account's auth token, and any
     * exception is dropped.
     */
    private static void unpublishNote(DialogInterface dialog, int which) {
        try {
            Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * Called from the create_summary item; draft must be non-null here, since its meta info is
     * read without a check. The note's source type is sent only when the meta info exists.
     */
    private void trackAutoSummaryClick() {
        Map<TrackingParam, String> param = new HashMap<>();
        Map<String, String> other = new HashMap<>();
        com.evernote.note.composer.draft.DraftMeta noteSource = draft.getMetaInfo();
        if (noteSource != null) {
            other.put("note_source_type", noteSource.getSource());
        }
        param.put(TrackingParam.NOTE_ID, getGuid());
        param.put(TrackingParam.USER_ID, String.valueOf(Global.accountManager().getAccount().getUserId()));
        AnalyticsTracker.trackEvent("auto_summary", "notedetail_menu", "click_make_summary", param, other);
    }

    private static void dismissUnpublishDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Brings up the floating undo/redo bar, copying the enabled state of the toolbar's undo and
     * redo items. It goes on when undo was among the overflow items or when undo/redo is
     * unavailable; an undo item kept off the overflow screen with undo/redo available returns at
     * once.
     */
    private void showUndoRedoButtons() {
        if (!overflowItemIds.contains(com.obnevio.lightnote.R.id.undo_btn) && isUndoRedoAvailable()) {
            return;
        }
        undoButton.setEnabled(mToolbar.getMenu().findItem(com.obnevio.lightnote.R.id.undo_btn).isEnabled());
        redoButton.setEnabled(mToolbar.getMenu().findItem(com.obnevio.lightnote.R.id.redo_btn).isEnabled());
        if (undoRedoContainer.getVisibility() != View.VISIBLE) {
            // Fades in only from hidden, so repeated taps do not restart the animation; the hide
            // is rescheduled either way.
            Animation animation = AnimationUtils.loadAnimation(appContext, com.obnevio.lightnote.R.anim.fade_in);
            undoRedoContainer.setVisibility(View.VISIBLE);
            undoRedoContainer.startAnimation(animation);
        }
        showUndoRedoBar(false, true);
    }

    /**
     * Every call forces a refresh; the text only serves as the logged reason.
     */
    private void applyPendingText(String text, boolean asHtml, boolean isQuote) {
        refreshNoteAsync(text, true);
    }

    /**
     * Public builds offer undo/redo only from app version code 336, and an unknown package counts
     * as unavailable. Other builds follow the debug preference.
     */
    private boolean isUndoRedoAvailable() {
        if (Global.features().isPublicBuild()) {
            boolean available = false;
            try {
                if (UiFileHelper.appVersionCode(mActivity) >= 336) {
                    available = true;
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // treated as unavailable
            }
            return available;
        }
        return com.evernote.AppPrefs.Debug.UNDO_REDO_ENABLED.value();
    }

    private static void logClearDirtyStatus(Boolean clearCEDirtyStatus) {
        LOG.debug("\u3010CeNoteFragment\u3011 clearCEDirtyStatus : clearCEDirtyStatus = " + clearCEDirtyStatus);
    }

    /**
     * Freezes the current screen as the view's foreground. View.setForeground exists only from API
     * 23, hence the check. The drawing cache is copied to an RGB_565 bitmap because the cache
     * belongs to the view and is released when caching is turned off; restoreAfterPreview removes
     * the foreground again.
     */
    private void captureBlurBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View view = getView();
            view.setDrawingCacheEnabled(true);
            getView().setForeground(new BitmapDrawable(getResources(),
                    view.getDrawingCache().copy(Bitmap.Config.RGB_565, false)));
            view.setDrawingCacheEnabled(false);
        }
    }

    private static void emitTrue(ObservableEmitter emitter) throws Exception {
        emitter.onNext(Boolean.TRUE);
    }

    /**
     * Called from onDestroy; with no receiver registered nothing is unregistered.
     */
    private void unregisterConnectivityReceiver() {
        ConnectivityReceiver receiver = connectivityReceiver;
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    private void showConvertFailedDialog(int message) {
        DialogFactory.createBuilder(getContext())
                .setMessage(message)
                .setPositiveButton(com.obnevio.lightnote.R.string.convert_rte_failed_ok,
                        (dialog, which) -> dismissConvertFailedDialog(dialog, which))
                .create()
                .show();
    }

    private static void dismissConvertFailedDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Non-exiting save, then onSuccess once the lock request answers.
     */
    private void saveThenRun(boolean showProgress, SaveCallback onSuccess) {
        saveAndRunCallback(showProgress, false, onSuccess);
    }

    /**
     * Refreshes only when a newer remote version exists and the note is not dirty.
     */
    private void requestRefresh(String reason) {
        refreshNoteAsync(reason, false);
    }

    /**
     * Forced refresh, reached through refreshNoteWithMessage, applyTextOnUiThread on the UI
     * thread, applyPendingText and refreshNoteAsync with forceRefresh true, which sends message
     * 101.
     */
    private void convertNoteToRte() {
        refreshNoteWithMessage("Convert note to rte.", true, true);
    }

    /**
     * Only decides whether to reload; l4 does the reload when message 101 arrives. The newer-version
     * check runs off the main thread. forceRefresh skips that check.
     */
    private void refreshNoteAsync(String reason, boolean forceRefresh) {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: " + reason);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // && binds before ||, so this reads forceRefresh || (newer && !dirty). Example:
                // forceRefresh false, newer true and dirty true give no refresh, keeping the local
                // edits.
                if (forceRefresh || hasNewerRemoteVersion() && !isDirty()) {
                    if (!forceRefresh) {
                        LOG.debug("Newer version downloaded, refreshing note");
                    }
                    // handleMessageInternal picks up message 101 on the main thread.
                    mHandler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * Continuation of a save made without the lock. When isCoEditing() holds, the note is refreshed;
     * otherwise the lock error is shown.
     */
    private void finishConvertToRte() {
        dismissConvertProgress();
        if (isCoEditing()) {
            refreshNoteWithMessage("Already convert to rte.", true, false);
        } else {
            showConvertError(com.obnevio.lightnote.R.string.convert_rte_failed_lock);
        }
    }

    /**
     * The dialog is not cancelable, so a button must be chosen. Dialog 3428 offers only OK, which
     * proceeds to editing. Other ids offer edit now or cancel; cancel discards the changes and only
     * logs a failure. Both edit paths remove the dialog by id before the lock is cleared.
     */
    private Dialog createLockDialog(int dialogId) {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(com.obnevio.lightnote.R.string.note_in_use)
                .setMessage(com.obnevio.lightnote.R.string.dlg_show_lock_desc_user)
                .setCancelable(false);
        if (dialogId == 3428) {
            builder.setPositiveButton(com.obnevio.lightnote.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AnalyticsTracker.trackEvent("note", "note_action", "edit_anyway", 0L);
                    betterRemoveDialog(dialogId);
                    clearNoteLock();
                    updateEditorState();
                }
            });
        } else {
            builder.setNegativeButton(com.obnevio.lightnote.R.string.dlg_show_lock_action_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsTracker.trackEvent("note", "note_action", "edit_anyway", 0L);
                            betterRemoveDialog(dialogId);
                            clearNoteLock();
                            updateEditorState();
                        }
                    }).setPositiveButton(com.obnevio.lightnote.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // A failing reload is only logged; the dialog still closes, as
                                // AlertDialog buttons dismiss it.
                                discardChangesAndExitEditMode();
                            } catch (Throwable t) {
                                LOG.logError(t, t);
                            }
                        }
                    });
        }
        return builder.create();
    }

    /**
     * Second attempt after the lock was refused: save without locking, then finishConvertToRte
     * chooses between refresh and error.
     */
    private void retryConvert() {
        convertNoteWithLock(false, false, () -> finishConvertToRte());
    }

    /**
     * Confirm sits on the negative button and cancel on the positive one.
     */
    private void showUnpublishConfirm() {
        new ENAlertDialogBuilder(getContext())
                .setMessage(com.obnevio.lightnote.R.string.unpublish_confirm_dialog_title)
                .setNegativeButton(com.obnevio.lightnote.R.string.confirm, (dialog, which) -> unpublishNote(dialog, which))
                .setPositiveButton(com.obnevio.lightnote.R.string.cancel,
                        (dialog, which) -> dismissUnpublishDialog(dialog, which))
                .create().show();
    }

    /**
     * A granted lock saves and then runs the caller's continuation. A refused lock or no result
     * still saves, tracks manuturn_to_rte_noeditlock and continues with retryConvert instead.
     */
    private void onConvertLockResult(boolean showProgress, SaveCallback onSuccess, NoteLockResult updaterResult) {
        if (updaterResult != null && updaterResult.status == NoteLockUpdater.Status.SUCCESS) {
            saveThenRun(showProgress, onSuccess);
        } else {
            saveThenRun(showProgress, () -> retryConvert());
            trackRteEvent("manuturn_to_rte_noeditlock");
        }
    }

    /**
     * Routes the system overflow button to onOverflowButtonClick. One global layout listener
     * searches the decor view on every layout for views described as the overflow menu and
     * unregisters itself once it has wired one; until then each layout tries again. onResume and
     * onConfigurationChanged call this.
     */
    private void captureOverflowButton() {
        if (globalLayoutListener == null) {
            String overflowDescription = mActivity
                    .getString(androidx.appcompat.R.string.abc_action_menu_overflow_description);
            ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            decorView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ArrayList<View> views = new ArrayList<>();
                            decorView.findViewsWithText(views, overflowDescription,
                                    View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                            // A detached fragment drops the search results, but the listener stays
                            // for later layouts.
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            // an action bar item may share the overflow button's description
                            Iterator<View> iterator = views.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next() instanceof ActionMenuItemView) {
                                    iterator.remove();
                                }
                            }
                            if (views.isEmpty()) {
                                LOG.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty");
                                return;
                            }
                            int index = 0;
                            // In TabletMainActivity or MainActivity one match is used as is, two
                            // matches use the second, and three or more wait for a later layout.
                            // Example: two matches give index 1.
                            if (mActivity instanceof TabletMainActivity || mActivity instanceof MainActivity) {
                                int size = views.size();
                                if (size != 1) {
                                    if (size != 2) {
                                        return;
                                    }
                                    index = 1;
                                }
                            }
                            View overflow = views.get(index);
                            // In pad landscape on MainActivity a lone match is left unwired.
                            if (isPadLandscape() && mActivity instanceof MainActivity && views.size() == 1) {
                                return;
                            }
                            // An overflow button inside a Toolbar keeps its own handling.
                            if (overflow.getParent() != null && overflow.getParent() instanceof Toolbar) {
                                return;
                            }
                            // Only buttons made with a themed context are wired; any other leaves
                            // the listener in place to try again.
                            if (overflow.getContext() instanceof ContextThemeWrapper
                                    || overflow.getContext() instanceof android.view.ContextThemeWrapper) {
                                overflow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onOverflowButtonClick();
                                    }
                                });
                                overflow.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        onOverflowButtonClick();
                                        return true;
                                    }
                                });
                                // Unregistering and clearing the field let the next call register
                                // a fresh listener.
                                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                globalLayoutListener = null;
                            }
                        }
                    });
        }
    }

    /**
     * The lock result is ignored; the callback runs whatever it says.
     */
    private static void notifySuccess(SaveCallback callback, NoteLockResult updaterResult) {
        callback.onSuccess();
    }

    /**
     * Shows the summary item only for eligible accounts and notes. It starts disabled and is
     * enabled at once when a summary exists or TextUtils.isEmpty(content) is false. Otherwise it is enabled
     * only after composer reports at least note_summary_words_min words, 500 unless configured.
     */
    private void updateSummaryMenu() {
        MenuItem item = summaryMenuItem;
        if (item == null) {
            return;
        }
        Account account = Global.accountManager().getAccount();
        if (draft == null) {
            return;
        }
        if (account.info().isAiEnabled() && account.isSignedIn() && hasSummaryEligibleNote()) {
            item.setVisible(true);
            // A0 is the check that convertToRteIfNeeded reports as a network failure. With it, or
            // with isDeletedNote(), isReadOnly() or isNoteLocked(), the item stays visible but disabled.
            if (com.evernote.ui.helper.NetworkUtils.isNetworkUnreachable(mActivity) || isDeletedNote() || isReadOnly() || isNoteLocked()) {
                item.setEnabled(false);
                refreshMenuState();
                return;
            }
            com.evernote.note.composer.draft.DraftMeta noteSource = draft.getMetaInfo();
            if (noteSource != null) {
                String source = noteSource.getSource();
                String content = noteSource.getAttributes().get("description");
                boolean hasSummary = summary.SummaryGenerator.INSTANCE.isSourceSupported(source);
                item.setEnabled(false);
                if (!hasSummary && TextUtils.isEmpty(content)) {
                    // Remote config value, 500 when unset. Example: with 500, a note of 480 words
                    // keeps the item disabled and one of 500 enables it.
                    int minWords = app.remoteconfig.ConfigManager.getInstance().getValue("note_summary_words_min", 500).intValue();
                    if (composer != null) {
                        // The word count is refreshed first and checked in the callback, so the
                        // item may be enabled after this method has returned.
                        composer.updateStatsThen(new Runnable() {
                            @Override
                            public void run() {
                                if (composer.getWordCount() >= minWords) {
                                    AnalyticsTracker.trackEvent("auto_summary", "generate_summary", "show_generate_summary");
                                    item.setEnabled(true);
                                    refreshMenuState();
                                }
                            }
                        });
                    }
                } else {
                    AnalyticsTracker.trackEvent("auto_summary", "generate_summary", "show_generate_summary");
                    item.setEnabled(true);
                    refreshMenuState();
                }
            }
        } else {
            item.setVisible(false);
            item.setEnabled(false);
        }
        // Reached on every path that gets this far, including those that already refreshed above.
        refreshMenuState();
    }

    /**
     * After an upload has been handled: Zb keeps edit mode for new notes, the options menu and
     * toolbar are rebuilt, and a visible overflow screen gets fresh states. Nothing happens once
     * detached.
     */
    @UiThread
    private void refreshAfterSave() {
        if (isAttachedToActivity()) {
            Zb(false);
            mActivity.invalidateOptionsMenu();
            refreshToolbarUnlessFinding();
            Activity activity = Global.visibility().getCurrentActivity();
            if (activity instanceof RightDrawerCeMenuActivity) {
                ((RightDrawerCeMenuActivity) activity).updateStates(buildMenuItemStates());
            }
        }
    }

    /**
     * Clearing the flag is what lets the next scheduleAutoSave post again.
     */
    private void cancelAutoSave() {
        mHandler.removeCallbacks(autoSaveRunnable);
        autoSaveDebouncer.set(Boolean.FALSE);
    }

    /**
     * True when there are no resources at all, or when none is ink and at least one is an image.
     * For example, one image plus one ink resource gives false. A missing draft or any exception
     * gives false.
     */
    private boolean hasRasterOnlyResources() {
        com.evernote.note.composer.draft.Draft draft = this.draft;
        if (draft == null) {
            return false;
        }
        try {
            List<DraftResource> resources = draft.getResources(false);
            if (resources != null && resources.size() != 0) {
                boolean hasInk = false;
                boolean hasRaster = false;
                for (DraftResource resource : resources) {
                    if (TextUtils.equals(resource.mMime, "application/vnd.evernote.ink")) {
                        hasInk = true;
                        continue;
                    }
                    if (MimeTypeUtil.isImageMimeType(resource.mMime)) {
                        hasRaster = true;
                    }
                }
                return !hasInk && hasRaster;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the web view to a PDF in the app's files directory and hands it to sharePdf; draft
     * and its meta info must exist. Example: title Plan gives Plan.pdf, shared as Plan(PDF); a
     * note without title uses the untitled_note string.
     */
    private void exportNoteToPdf() {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setMessage(getResources().getString(com.obnevio.lightnote.R.string.note_to_pdf_conversion));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        String title;
        if (draft.getMetaInfo().getTitle() == null) {
            title = getContext().getString(com.obnevio.lightnote.R.string.untitled_note);
        } else {
            title = draft.getMetaInfo().getTitle();
        }
        File pdfFile = new File(getContext().getFilesDir(), title + ".pdf");
        String finalTitle = title;
        // Cancelling the progress dialog only hides it; the write callbacks still run, and
        // onFailed just dismisses the dialog.
        new WebViewPdfWriter().write(getContext(), composer.webView, pdfFile, new WebViewPdfWriter.Callback() {
            @Override
            public void onWritten() {
                try {
                    progressDialog.dismiss();
                    sharePdf(finalTitle + "(PDF)", pdfFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Takes the reminder from row 0 of the note list cache and refreshes the shared flags when a
     * cache exists, then rebuilds the options menu.
     */
    public void refreshToolbarState() {
        NoteListCache helper = getNoteList();
        if (helper != null) {
            setReminder(helper.getReminder(0));
            updateSharedFlags();
        }
        mActivity.invalidateOptionsMenu();
        // The composer refreshes this while the page's view is still being made; the page's tool bar comes after.
        if (getView() != null) {
            updateToolBar();
        }
    }

    /**
     * No content class means eligible; mind maps are not summarised.
     */
    private boolean hasSummaryEligibleNote() {
        content.ContentClasses status = getContentClass();
        if (status == null) {
            return true;
        }
        return !TextUtils.equals(status.getValue(), content.ContentClasses.MIND_MAP.getValue()) && !TextUtils.equals(status.getValue(), content.ContentClasses.MINDMAP_TABLE.getValue());
    }

    /**
     * Connectivity changes reach ConnectivityReceiver, which refreshes the summary item.
     */
    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mActivity.registerReceiver(connectivityReceiver, filter);
    }

    /**
     * Skipped when isCoEditing() or isLinkedNote() holds; a new call replaces the pending hide.
     */
    private void scheduleHideToolbar(long delay) {
        if (!isCoEditing() && !isLinkedNote()) {
            mHandler.removeCallbacks(hideToolbarRunnable);
            mHandler.postDelayed(hideToolbarRunnable, delay);
        }
    }

    /**
     * Debug builds only; the dialog sends its commands to composer. false lets
     * onOptionsItemSelected report the item as unhandled.
     */
    private boolean showCeCommandDialog() {
        if (!isCeCommandEnabled()) {
            return false;
        }
        new CeCommandDialog().setListener(composer).show(mActivity.getSupportFragmentManager(), "ce_command");
        return true;
    }

    /**
     * Needs a network: offline gives the failure toast at once. Otherwise the shard id is read off
     * the main thread, and a null id becomes an empty string. For a note in a linked notebook, the
     * notebook record is looked up so its shared notebook global id goes with the request. The
     * summary text is handed to composer.
     */
    private void requestSummary() {
        if (com.evernote.ui.helper.NetworkUtils.isNetworkUnreachable(mActivity)) {
            ToastUtils.showToast(com.obnevio.lightnote.R.string.toast_generate_summary_failed);
            return;
        }
        withNoteShardId(new summary.SummaryCallback() {
            @Override
            public void onFailure() {
                ToastUtils.showToast(com.obnevio.lightnote.R.string.toast_generate_summary_failed);
            }

            @Override
            public void onSuccess(String shardId) {
                String shard = shardId == null ? "" : shardId;
                String linkedNb = CeNoteFragment.this.linkedNotebookGuid;
                // No linked notebook guid, or no record for it, sends a null id.
                com.evernote.client.NotebookRecord info = linkedNb == null ? null : CeNoteFragment.this.getAccount().getProviderHelper().getNotebookRecord(linkedNb);
                String biz = info != null ? info.linkedNotebook.getSharedNotebookGlobalId() : null;
                summary.SummaryGenerator.INSTANCE.generateSummary(CeNoteFragment.this.getGuid(), shard, biz, new summary.SummaryCallback() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(com.obnevio.lightnote.R.string.toast_generate_summary_failed);
                    }

                    @Override
                    public void onSuccess(String summary) {
                        CeNoteFragment.this.composer.createSummary(summary);
                    }
                });
            }
        });
    }

    /**
     * Second capture pass, started by the first pass's success with its bitmap. After 1500 ms the
     * web view is captured again; on success both bitmaps are cropped and written to files on the
     * io scheduler, then LongImagePreviewActivity opens with both paths. Every failure path
     * restores the editor through restoreAfterPreview.
     */
    private void showLongImagePreview(Bitmap lightBitmap, boolean isDarkMode, int contentHeight) {
        screenshot.longshot.ScreenshotCallback callback = new screenshot.longshot.ScreenshotCallback() {
            // Crops only when targetHeight is below UiFileHelper.screenHeightPixels(). After a crop the source is
            // recycled and the copy returned, so callers must use the returned bitmap.
            private Bitmap cropToHeight(int targetHeight, Bitmap bitmap) {
                if (targetHeight < UiFileHelper.screenHeightPixels()) {
                    Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), targetHeight);
                    bitmap.recycle();
                    bitmap = cropped;
                }
                return bitmap;
            }

            private void saveImages(int height, Bitmap light, Bitmap dark, ObservableEmitter emitter) throws Exception {
                // Example: with a screen height of 2400 and height 1800, a 5000-px capture is
                // cropped to 1800 px; with height 3000 no crop happens and the full capture is
                // saved.
                int lightHeight = Math.min(height, light.getHeight());
                int darkHeight = Math.min(height, dark.getHeight());
                Bitmap lightCropped = cropToHeight(lightHeight, light);
                Bitmap darkCropped = cropToHeight(darkHeight, dark);
                String lightImagePath = FileUtils.saveBitmap(CeNoteFragment.this.getContext(),
                        "extra_light_image_path", lightCropped).getAbsolutePath();
                String darkImagePath = FileUtils.saveBitmap(CeNoteFragment.this.getContext(),
                        "extra_dark_image_path", darkCropped).getAbsolutePath();
                // These recycle whichever bitmaps were saved, so an uncropped capture is recycled
                // too and may not be used afterwards.
                darkCropped.recycle();
                lightCropped.recycle();
                emitter.onNext(new Pair<>(lightImagePath, darkImagePath));
                emitter.onComplete();
            }

            // The editor is restored before the preview activity opens. The dark-mode extra is the
            // mode current at this moment.
            private void openPreview(boolean darkMode, int height, Pair imagePaths) throws Exception {
                restoreAfterPreview(darkMode);
                Intent intent = new Intent(CeNoteFragment.this.getContext(), LongImagePreviewActivity.class);
                intent.putExtra("extra_guid", CeNoteFragment.this.getGuid());
                intent.putExtra("extra_content_height", height);
                intent.putExtra("extra_dark_mode", com.obnevio.utils.DarkModeKt.isDarkMode());
                intent.putExtra("extra_light_image_path", (String) imagePaths.getFirst());
                intent.putExtra("extra_dark_image_path", (String) imagePaths.getSecond());
                CeNoteFragment.this.startActivity(intent);
            }

            private void onPreviewFailed(boolean darkMode, Throwable error) throws Exception {
                restoreAfterPreview(darkMode);
            }

            @Override
            public void onStart() {
                // 0 as an ARGB color is fully transparent, so the page is captured without the
                // editor background.
                CeNoteFragment.this.composer.setWebViewBackgroundColor(0);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                restoreAfterPreview(isDarkMode);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // When the activity is gone, the preview is dropped with the failure toast.
                if (mActivity == null || mActivity.isFinishing()) {
                    restoreAfterPreview(isDarkMode);
                    ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bitmap != null) {
                    // Bound to the fragment until destroy; files are written on io and the preview
                    // opens on the main thread.
                    Observable.create(emitter -> saveImages(contentHeight, lightBitmap, bitmap, emitter))
                            .compose(LifecycleTransformers.bindUntilDestroy(CeNoteFragment.this))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(imagePaths -> openPreview(isDarkMode, contentHeight, (Pair) imagePaths),
                                    error -> onPreviewFailed(isDarkMode, error));
                } else {
                    restoreAfterPreview(isDarkMode);
                    ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Capture size is the composer's content height by the web view's width.
        longImagePreviewTask = new screenshot.longshot.LongScreenshot.Builder(getContext(), composer.webView, composer.getContentHeight(), composer.webView.getWidth())
                .setCallback(callback)
                .build();
        longImagePreviewTask.startCapture(1500L);
    }

    /**
     * First render pass. A height of 0 or less falls back to composer.getContentHeight(). The dark-mode state is read
     * once into darkModeEnabled, so every restore path uses the value from the start.
     */
    private void generateLongImagePreview(int height) {
        int contentHeight = height <= 0 ? composer.getContentHeight() : height;
        darkModeEnabled = com.obnevio.utils.DarkModeKt.isDarkMode();
        screenshot.longshot.ScreenshotCallback callback = new screenshot.longshot.ScreenshotCallback() {
            @Override
            public void onStart() {
                // The loading mask is hidden for the first pass and shown again while the second
                // runs.
                setRteLoading(false);
                CeNoteFragment.this.composer.setWebViewBackgroundColor(0);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                restoreAfterPreview(darkModeEnabled);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    setRteLoading(true);
                    showLongImagePreview(bitmap, darkModeEnabled, contentHeight);
                } else {
                    ToastUtils.makeToast(com.obnevio.lightnote.R.string.preview_long_image_failed_to_generate_image, Toast.LENGTH_SHORT).show();
                    restoreAfterPreview(darkModeEnabled);
                }
            }
        };
        longImagePreviewTask = new screenshot.longshot.LongScreenshot.Builder(getContext(), composer.webView, composer.getContentHeight(), composer.webView.getWidth())
                .setCallback(callback)
                .build();
        longImagePreviewTask.startCapture(500L);
    }

    /**
     * Message for the read-only skittle. When the content class is editable here (a plain note's,
     * this editor's own, or a clip's with AI features on) and skipReadOnlyReasons is false, these
     * checks run in order and the first match wins. Reaching the end reports an error and returns
     * unknown_error. Other content classes can't be edited.
     */
    @StringRes
    private int readOnlyReasonRes() {
        content.ContentClasses status = getContentClass();
        if ((status.isEditable(getAccount().info().isAiEnabled()) || status == getEditorType()) && !skipReadOnlyReasons) {
            if (getNoteInfo() != null && getNoteInfo().noUpdate) {
                return com.obnevio.lightnote.R.string.note_readonly_ask_permission;
            }
            if (isNoteLocked()) {
                return com.obnevio.lightnote.R.string.note_readonly_another_user;
            }
            if (isDeletedNote()) {
                return com.obnevio.lightnote.R.string.note_editor_cannot_modify_deleted_file;
            }
            if (isViewPublicSharedNote()) {
                return com.obnevio.lightnote.R.string.note_editor_cannot_modify_deleted_file;
            }
            if (textSizeOverLimit) {
                return com.obnevio.lightnote.R.string.note_editor_text_size_over_limit;
            }
            if (notebookNotSynced) {
                return com.obnevio.lightnote.R.string.notebook_not_synced_error;
            }
            ErrorReporter.reportError(new IllegalStateException("The note can be edited"));
            return com.obnevio.lightnote.R.string.unknown_error;
        }
        return com.obnevio.lightnote.R.string.note_not_editable;
    }

    /**
     * Sets the icon without animation; updateMaterialMenuIcon animates to the same state.
     */
    private void updateMaterialMenu() {
        if (materialMenu != null) {
            MaterialMenuDrawable.IconState state = getMenuIconState();
            materialMenu.setIconState(state);
        }
    }

    /**
     * Without a draft the failure callback runs at once.
     */
    private void withNoteShardId(summary.SummaryCallback callback) {
        if (draft != null) {
            Single.create(new SingleOnSubscribe<String>() {
                @Override
                public void subscribe(SingleEmitter<String> emitter) throws Exception {
                    Account account = Global.accountManager().getAccount();
                    // Runs on the io scheduler; an exception goes to the failure callback and is
                    // logged.
                    emitter.onSuccess(account.info().getShardId());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String shardId) throws Exception {
                    callback.onSuccess(shardId);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    callback.onFailure();
                    LOG.error(throwable);
                }
            });
            return;
        }
        callback.onFailure();
    }

    /**
     * Stores the flag first, then refreshes what depends on it. Icon and tablet full-screen work
     * must run on the main thread, so calls from other threads post them to mHandler; the posted
     * full-screen work is skipped once the fragment has exited.
     */
    private void setUserEditing(boolean isUserEditing, boolean skipSkittleUpdate, boolean skipFullScreenUpdate) {
        this.userEditing = isUserEditing;
        LOG.debug("setIsUserEditing(): " + isUserEditing + "/" + skipSkittleUpdate + "/" + skipFullScreenUpdate);
        if (materialMenu != null) {
            if ((android.os.Looper.myLooper() == android.os.Looper.getMainLooper())) {
                updateMaterialMenuIcon();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMaterialMenuIcon();
                    }
                });
            }
        }
        if (!skipFullScreenUpdate && mActivity instanceof TabletMainActivity) {
            // The current full-screen mode is applied again unchanged, then the toolbar is
            // configured for the new editing state.
            if ((android.os.Looper.myLooper() == android.os.Looper.getMainLooper())) {
                ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity).isFullScreenMode());
                configureToolbar(getToolbar());
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        ((TabletMainActivity) mActivity)
                                .setFullScreenMode(((TabletMainActivity) mActivity).isFullScreenMode());
                        configureToolbar(getToolbar());
                    }
                });
            }
        }
        if (!skipSkittleUpdate) {
            updateEditSkittleAppearance();
        }
    }

    /**
     * Moves the fragment onto the guid the server gave the note on upload. An upload of another
     * note gives an empty Maybe. Otherwise, on the io scheduler, the same guid emits FALSE, a new
     * guid switches guid, note list cache and draft and emits TRUE, and a guid changed meanwhile
     * returns null, which Maybe.fromCallable turns into completion without value. Example: old A,
     * uploaded B, current A gives TRUE and guid B. Callers subscribe with a success consumer only,
     * so they run on TRUE or FALSE but never on empty.
     */
    @CheckResult
    @NonNull
    private Maybe<Boolean> handleBgSyncFinished(@Nullable String oldGuid, @Nullable String uploadedGuid) {
        if (!TextUtils.equals(oldGuid, getGuid())) {
            return Maybe.empty();
        }
        return Maybe.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String editorGuid = getGuid();
                LOG.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = " + uploadedGuid
                        + ", oldGuid = " + oldGuid + ", editorGuid = " + editorGuid);
                // Checked again on the io thread, since the guid may have changed after the first
                // check.
                if (TextUtils.equals(oldGuid, getGuid())) {
                    if (!TextUtils.equals(uploadedGuid, oldGuid)) {
                        Zb(false);
                        setGuidValue(uploadedGuid);
                        NoteListCache oldHelper = getNoteList();
                        NoteListCache newHelper = NoteListCache.createForUriSegment(getAccount(),
                                ProviderUris.selectNotesUri(isDeletedNote(), isLinkedNote()), uploadedGuid);
                        // Same swap order as in l4: getNoteList() is replaced under M, and c() runs on the old
                        // helper only afterwards.
                        synchronized (getSessionLock()) {
                            setNoteList(newHelper);
                        }
                        if (oldHelper != null) {
                            oldHelper.close();
                        }
                        setNoteDraft(null);
                        // draft is cleared so createDraftObject builds it for the new guid.
                        draft = null;
                        try {
                            createDraftObject(false);
                        } catch (Exception e) {
                            LOG.logError("saveAndSync::Create draft object", e);
                        }
                        return Boolean.TRUE;
                    }
                    return Boolean.FALSE;
                }
                return null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The composer and the title field both open or close find-in-note on the search key or
     * Ctrl+F; other keys pass through.
     */
    private void setupKeyListeners() {
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (isSearchKey(keyCode, event)) {
                    toggleFindInNote();
                    return true;
                }
                return false;
            }
        };
        composer.setOnKeyListener(keyListener);
        getTitleEdit().setOnKeyListener(keyListener);
    }

    /**
     * A failing linked-note lookup counts as not linked. The item shows, titled save_as_template,
     * only when settings.c for the service level and settings.d() both return true, the note is
     * not linked either way, nothing is unsaved, composer allows templates and the note is
     * eligible.
     */
    private void updatePersonalTemplateItem(MenuItem item, b_2 settings, boolean eligible) {
        boolean linked;
        try {
            linked = getAccount().getUiHelper().isLinkedNote(getGuid());
        } catch (Exception e) {
            e.printStackTrace();
            linked = false;
        }
        if (settings != null && settings.c(getAccount().info().getServiceLevel(), getAccount()) && !linked && !isLinkedNote() && !hasUnsavedChanges() && composer.isCreateTemplateEnabled()
                && settings.d() && eligible) {
            item.setVisible(true);
            item.setTitle(com.obnevio.lightnote.R.string.save_as_template);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * The default account's UI helper is fetched and discarded; only the call itself matters.
     */
    private void warmUpDefaultAccount() {
        Global.defaultAccount().getUiHelper();
    }

    /**
     * A paywall that was shown ends the request. Outside edit mode composer is made editable first and
     * the summary is requested from its callback.
     */
    private void generateSummaryWithPaywall() {
        if (com.obnevio.paywall.dialog.AiPackPayWallController.INSTANCE.showSmartSummaryDialog(mActivity, getChildFragmentManager())) {
            return;
        }
        if (isInEditMode()) {
            requestSummary();
        } else {
            composer.setEditable(true, new RichTextComposerCe.OnEditableSetListener() {
                @Override
                public void onEditableSet() {
                    requestSummary();
                }
            });
        }
    }

    /**
     * Posts the failure dialog to the UI thread; without an activity nothing is shown.
     */
    private void showConvertError(int message) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> showConvertFailedDialog(message));
        }
    }

    /**
     * Team notes need an editable note instead of the service-level check; otherwise the rules
     * match the personal item.
     */
    private void updateTeamTemplateItem(MenuItem item, b_2 settings, boolean eligible) {
        if (isEditable() && !hasUnsavedChanges() && composer.isCreateTemplateEnabled() && settings.d() && eligible) {
            item.setVisible(true);
            item.setTitle(com.obnevio.lightnote.R.string.save_as_template_team);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Only a call with checkValidity set and a VALID result goes to the parent. Every other call
     * sets handedOff, hands the callback to the composer's dirty check and returns an empty value, so the answer arrives only
     * through the callback.
     */
    protected OptionalValue<Boolean> Ad(Callback<Boolean> callback, boolean checkValidity) {
        if (checkValidity) {
            return OptionalValue.of(hasUnsavedChanges());
        }
        handedOff = true;
        composer.verifyDirtyState(callback);
        return OptionalValue.empty();
    }

    /**
     * exitEditMode is in finally, so edit mode is left even when the reload throws. The IOException still
     * propagates.
     */
    protected void discardChangesAndExitEditMode() throws IOException {
        LOG.debug("discardChangesAndExitEditMode(): setRichTextFromNote" + ErrorReporter.getCallerInfo(5));
        try {
            setRichTextFromNote(null, false);
        } finally {
            exitEditMode();
        }
    }

    public boolean isInEditMode() {
        return editMode;
    }

    /**
     * The dialog is kept for reuse by showConvertProgress.
     */
    public void dismissConvertProgress() {
        ProgressDialog dialog = convertProgressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Offline shows the network failure dialog. Otherwise isExiting is passed on as acquireLock,
     * and the continuation forces a refresh. Trace for shareAfterSave's call (true, false): no
     * lock, progress shown, a save if anything is unsaved, the lock-and-watch request, then
     * convertNoteToRte.
     */
    protected void convertToRteIfNeeded(boolean showProgress, boolean isExiting) {
        if (com.evernote.ui.helper.NetworkUtils.isNetworkUnreachable(getContext())) {
            showConvertError(com.obnevio.lightnote.R.string.convert_rte_failed_network);
        } else {
            convertNoteWithLock(showProgress, isExiting, () -> convertNoteToRte());
        }
    }

    @Override
    protected void onDecryptCancelled(EditText text) {
        // In edit mode the keyboard stays so editing can go on.
        if (!isInEditMode()) {
            LOG.debug("onCancelDecryptDialog(): hide Keyboard");
            ActivityHelper.hideKeyboard(mActivity, text);
        }
        super.onDecryptCancelled(text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; the rest go to the parent, some after local work.
        switch (item.getItemId()) {
            case android.R.id.home:
                // A check-mark tap is consumed by handleCustomSave; any other home tap goes to the
                // parent.
                return handleCustomSave() || super.onOptionsItemSelected(item);
            case com.obnevio.lightnote.R.id.btn_save_n_continue:
                startSave(false);
                return true;
            case com.obnevio.lightnote.R.id.ce_command:
                return showCeCommandDialog();
            case com.obnevio.lightnote.R.id.clip_again:
                // The second argument is clip_again_cancel only with unsaved changes; otherwise
                // -424242 is passed.
                betterShowDialog(3419, hasUnsavedChanges() ? com.obnevio.lightnote.R.string.clip_again_cancel : -424242);
                return true;
            case com.obnevio.lightnote.R.id.convert_note_to_pdf:
                exportNoteToPdf();
                return true;
            case com.obnevio.lightnote.R.id.copy_note_link:
                copyNoteLink();
                return true;
            case com.obnevio.lightnote.R.id.crash_web_view:
                // Debug item that makes the web view's renderer crash; updateMenuItem shows it
                // only with SHOW_CRASH_WEB_VIEW.
                composer.webView.loadUrl("chrome://crash");
                return true;
            case com.obnevio.lightnote.R.id.create_summary:
                trackAutoSummaryClick();
                generateSummaryWithPaywall();
                return true;
            case com.obnevio.lightnote.R.id.create_template:
                // BASIC and PLUS accounts get the upsell; every other service level creates the
                // template. The conversion event is tracked in both cases.
                if (getAccount().info().getServiceLevel() != ServiceLevel.BASIC && getAccount().info().getServiceLevel() != ServiceLevel.PLUS) {
                    composer.createTemplate();
                } else {
                    AnalyticsTracker.trackEvent("templates", "show_upsell_message", "create_custom_template");
                    showTemplateUpgradeDialog();
                }
                AnalyticsTracker.trackEvent("templates", "convert_to_template", "option", 0L);
                return true;
            case com.obnevio.lightnote.R.id.delete:
                // Saves without waiting for sync, then asks to confirm the delete.
                showSavingThen(false, this::confirmDelete, null, com.obnevio.lightnote.R.string.processing);
                return true;
            case com.obnevio.lightnote.R.id.discard: {
                // The discard dialog 3384 appears only when composer reports a dirty state and the
                // fragment is still attached.
                composer.verifyDirtyState(new Callback<Boolean>() {
                    @Override
                    public void accept(Boolean isUndoSupported) {
                        if (isUndoSupported && CeNoteFragment.this.isAttachedToActivity()) {
                            CeNoteFragment.this.showDialog(3384);
                        }
                    }
                });
                return true;
            }
            case com.obnevio.lightnote.R.id.duplicate: {
                AnalyticsTracker.trackEvent("internal_android_context", getGaScreenName(), "duplicateNote", 0L);
                Intent startIntent = new Intent();
                startIntent.setClass(mActivity, NotebookPickerActivity.class);
                boolean selectCurrentNotebook;
                // For a linked note, the current notebook is preselected only when the note may be
                // copied there.
                if (isLinkedNote()) {
                    selectCurrentNotebook = getNoteInfo() == null || !getNoteInfo().noCopy;
                } else {
                    selectCurrentNotebook = true;
                }
                if (selectCurrentNotebook) {
                    startIntent.putExtra("EXTRA_SELECTED_NB_GUID", CeNoteFragment.this.notebookGuid);
                    startIntent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true);
                }
                startIntent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
                startIntent.putExtra("EXTRA_SHOW_CO_SPACE", true);
                // The picked notebook comes back to onActivityResult with request code 4.
                startActivityForResult(startIntent, 4);
                return true;
            }
            case com.obnevio.lightnote.R.id.export_note_to_et:
                com.obnevio.c2t.C2tUtilsKt.trackC2tEvent(noteHeaderView.isCoSpaceNote() ? "space_note_menu" : "note_menu", "click_export_note");
                // 2 is passed for a co-space note and 1 otherwise.
                com.obnevio.c2t.EverTeamExporter.INSTANCE.startExportFlow(mActivity, noteHeaderView.isCoSpaceNote() ? 2 : 1, getGuid());
                return true;
            case com.obnevio.lightnote.R.id.fit_to_screen:
                composer.zoomOut();
                return true;
            case com.obnevio.lightnote.R.id.fix_rte_note:
                forceRefreshRteNote();
                return true;
            case com.obnevio.lightnote.R.id.format_btn:
                // Brings up the soft keyboard when neither it nor a hardware keyboard is present,
                // then lets the parent handle the item too.
                if (composer != null && mActivity != null && !mActivity.isSoftKeyboardVisible() && !composer.isHardwareKeyboardConnected()) {
                    composer.requestRTCFocus();
                    composer.showKeyboardDelayed();
                }
                return super.onOptionsItemSelected(item);
            case com.obnevio.lightnote.R.id.full_screen:
                if (mActivity instanceof TabletMainActivity) {
                    ((TabletMainActivity) mActivity).setFullScreenMode(true);
                }
                return true;
            case com.obnevio.lightnote.R.id.full_screen_off:
                // Leaving full screen also ends editing. The keyboard is hidden, title focus
                // cleared and composer put back in view mode. setUserEditing skips the full-screen
                // update because full screen is switched off explicitly below.
                if (mActivity instanceof TabletMainActivity) {
                    ActivityHelper.hideKeyboard(mActivity);
                    if (getTitleEdit().hasFocus()) {
                        getTitleEdit().clearFocus();
                    }
                    if (isUserEditing()) {
                        LOG.debug("handleMenuItem(): Full screen off, Setting note back to view mode");
                        if (composer.isUno()) {
                            composer.requestEditable(false);
                        } else {
                            composer.clearEditorFocus();
                        }
                        editMode = false;
                        setUserEditing(false, false, true);
                    }
                    if (composer != null) {
                        composer.setSelection(null, false);
                        composer.setShowKeyboardOnResume(false);
                    }
                    ((TabletMainActivity) mActivity).setFullScreenMode(false);
                }
                return true;
            case com.obnevio.lightnote.R.id.goto_note_version_list: {
                boolean showPanel = getAccount().info().isPremiumOrHigher();
                LOG.debug("###### goto_note_version_list ==" + showPanel);
                if (showPanel) {
                    // Premium accounts open the history list after a hop through the io scheduler
                    // back to the main thread; others get the version dialog.
                    Observable.<Boolean>create(emitter -> emitTrue(emitter))
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ErrorLoggingObserver<Boolean>() {
                                @Override
                                public void onNext(Boolean requestSwitch) {
                                    HistoryListActivity.start(CeNoteFragment.this.mActivity, CeNoteFragment.this.getGuid());
                                }
                            });
                } else {
                    new versiondialog.NoteVersionDialog(getContext(), getGuid(), getAccount()).show();
                }
                AnalyticsTracker.trackEvent("RTE", "click_noteversion", "from_more", "note_id=" + getGuid() + ",user_id=" + getAccount().getUserId());
                return true;
            }
            case com.obnevio.lightnote.R.id.note_stats:
                // Stats are refreshed before dialog 3438, which onCreateDialog builds from
                // composer's formatted stats.
                composer.updateStatsThen(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3438);
                    }
                });
                return true;
            case com.obnevio.lightnote.R.id.note_view_send:
                sendNote();
                return true;
            case com.obnevio.lightnote.R.id.redo_btn:
            case com.obnevio.lightnote.R.id.undo_btn:
                // The floating bar is shown, then the parent performs the undo or redo.
                showUndoRedoButtons();
                return super.onOptionsItemSelected(item);
            case com.obnevio.lightnote.R.id.search_in_note: {
                FindInNoteControl control = findInNoteControl;
                if (control != null) {
                    // Opens find-in-note with the keyboard on this item.
                    control.startWithFocus(item);
                }
                return true;
            }
            case com.obnevio.lightnote.R.id.simplify_formatting:
                composer.simplifyFormatting();
                return true;
            case com.obnevio.lightnote.R.id.slideshow:
                // Starts at the note's first image.
                showSlideshow(null, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showNewComment() {
        LOG.warn("\u3010CeNoteFragment\u3011\u3010showNewComment\u3011Not implement!");
    }

    /**
     * Audio with audio enabled plays in the in-app player, titled with the note title; anything
     * else goes to another app with read access to the uri. mimeType must be non-null.
     */
    public void Cd(Uri uri, String mimeType) {
        if (mimeType.startsWith("audio") && isAudioEnabled()) {
            audioPresenter.play(appContext, uri, getTitleEdit().getText().toString());
            return;
        }
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * A publicly shared note only hides the skittle controls; any other note starts editing in
     * edit mode.
     */
    public void onEditRequested() {
        if (isViewPublicSharedNote()) {
            EditSkittle skittle = editSkittle;
            if (skittle != null) {
                skittle.hideControls();
            }
            return;
        }
        startEditing(null, true);
    }

    /**
     * The snapshot is taken when the share dialog opens. Themes and watermark are synced on every call.
     */
    @Override
    protected void D4() {
        captureBlurBackground();
        MaterialSyncService.syncMaterials(app.theme.model.ThemeType.SHARING_THEMES);
        MaterialSyncService.syncMaterials(app.theme.model.ThemeType.SHARING_WATER_MARK);
    }

    /**
     * Treated as a tap on the note's blank area.
     */
    public void viewAttachment(Attachment attachment) {
        viewAttachment(attachment, true);
    }

    /**
     * Builds the draft on a new thread, as a new note when isNewNote is set. A failure is only
     * logged; action is still posted to mHandler, so it runs with draft possibly still null.
     */
    protected void loadDraftThen(Runnable action) {
        new Thread(() -> {
            try {
                createDraftObject(isNewNote);
            } catch (Exception e) {
                LOG.logError("loadDraftThen()", e);
            }
            if (action != null) {
                mHandler.post(action);
            }
        }).start();
    }

    /**
     * Starts editing and runs action once a draft exists. enterEditMode turns editMode on only if
     * it is off. If the user is already editing and draft exists, the action runs and the method
     * returns. If draft is missing in that state, the full setup below runs again.
     */
    public void startEditing(Runnable action, boolean enterEditMode) {
        LOG.debug("startEditing()");
        if (enterEditMode && !editMode) {
            LOG.debug("startEditing(): entering edit mode");
            editMode = true;
            if (isUserEditing()) {
                updateEditSkittleAppearance();
            }
            refreshToolbarUnlessFinding();
        }
        if (isUserEditing()) {
            LOG.debug("startEditing(): mIsUserEditing is true, exiting method");
            if (draft != null) {
                if (action != null) {
                    action.run();
                }
                return;
            }
            LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this");
        }
        // On tablets editing goes full screen unless the keyboard is already up, with layout
        // transitions turned off first. The skittle controls are hidden either way.
        if (mActivity instanceof TabletMainActivity) {
            Runnable fullScreenRunnable = new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible()) {
                        composer.setLayoutTransitionsEnabled(false);
                        ((TabletMainActivity) mActivity).setFullScreenMode(true);
                    }
                    EditSkittle skittle = editSkittle;
                    if (skittle != null) {
                        skittle.hideControls();
                    }
                }
            };
            if ((android.os.Looper.myLooper() == android.os.Looper.getMainLooper())) {
                fullScreenRunnable.run();
            } else {
                mHandler.post(fullScreenRunnable);
            }
        }
        // The lock is requested only when y.b allows it and isCoEditing() is false.
        if (getLockState().isLockable && !isCoEditing()) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...");
            getAccount().noteLockUpdater().lock(getGuid(), isLinkedNote(), isBusiness(), lockDialogCallback);
        }
        // Without a draft, action runs after the load through mHandler; with one it runs now, on
        // the calling thread.
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft");
            loadDraftThen(action);
        } else if (action != null) {
            action.run();
        }
        // userEditing is set last, after any immediate action ran, and Ec then shows the toolbar
        // unless co-editing.
        setEditState(true);
        Ec();
    }

    /**
     * Ignored while attachmentInProgress reports pending actions. Unless !hasUnsavedChanges() and existsOnServer() hold and isDirty() does not,
     * the note is saved first and sharing continues from the save callback.
     */
    protected void onNoteShareClicked() {
        AnalyticsTracker.trackEvent("note_share", "click_note_share", "");
        if (attachmentInProgress) {
            LOG.debug("onNoteShareClicked(): Pending actions exist, ignoring tap");
        } else {
            if (hasUnsavedChanges() || !existsOnServer() || isDirty()) {
                Runnable shareRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // needsSaveBeforeShare is false in this class, so shareNote runs.
                        if (needsSaveBeforeShare()) {
                            shareAfterSave();
                        } else {
                            CeNoteFragment.this.shareNote();
                        }
                    }
                };
                // ShareSaveCallback continues the share when the save is aborted as unchanged, and
                // shows a toast for an empty note.
                showSavingThen(true, shareRunnable, new ShareSaveCallback(this, shareRunnable),
                        com.obnevio.lightnote.R.string.saving_note);
                return;
            }
            if (needsSaveBeforeShare()) {
                shareAfterSave();
            } else {
                shareNote();
            }
        }
    }

    @Override
    protected void acquireLockOnResume() {
        // Outside edit mode the lock is taken only once editing starts.
        if (isInEditMode()) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock");
            tryToAcquireLock(false);
        } else {
            LOG.debug("lock:onResume() no need to lock (yet)");
        }
    }

    /**
     * When isCoEditing() is false both branches end with the toolbar VISIBLE; a co-edited note
     * leaves it as is.
     */
    protected void Ec() {
        if (isCoEditing()) {
            return;
        }
        if (isUserEditing()) {
            m5();
        } else {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The slideshow: shows the given image, or without one the note's image at the index, in the
     * attachment viewer.
     */
    protected void showSlideshow(@Nullable Attachment start, int index) {
        Attachment image = start;
        if (image == null) {
            int position = 0;
            for (Attachment attachment : composer.attachments) {
                // position++ runs only for image attachments, as && stops early. Example: [pdf,
                // image A, image B] with index 1 picks image B.
                if (attachment.mMime != null && attachment.mMime.startsWith("image/") && position++ == index) {
                    image = attachment;
                    break;
                }
            }
        }
        // No matching image, as with an index past the last one, does nothing.
        if (image != null) {
            viewAttachment(image, false);
        }
    }

    public void viewAttachment(Attachment attachment, boolean isClickOnNoteBlank) {
        viewAttachment(attachment, isClickOnNoteBlank, false);
    }

    /**
     * If q0 rejects the attachment's uri, the note is saved before viewing. A draft is created
     * when missing, and a failure there is only logged while the save still runs. After the save,
     * the guid is looked up among composer's resources so a content uri can be built from it.
     */
    public void viewAttachment(Attachment attachment, boolean isClickOnNoteBlank, boolean isSet) {
        if (!com.evernote.ui.helper.NetworkUtils.isAccountUri(attachment.getUri())) {
            LOG.debug("viewAttachment(): save first before viewing attachment");
            if (draft == null) {
                try {
                    createDraftObject(false);
                } catch (Exception e) {
                    LOG.logError("viewAttachment()", e);
                }
            }
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    resolveAttachmentGuid(attachment);
                    if (attachment.mGuid != null) {
                        Uri uri = ProviderUris.ResourceUris.resourceUri(getAccount().getUserId(), isLinkedNote(), attachment.mGuid);
                        attachment.setUri(uri);
                    }
                    // The parent's openAttachment is called directly, not this class's
                    // viewAttachment, so the save is not repeated.
                    CeNoteFragment.super.openAttachment(attachment, false);
                }
            };
            showSavingThen(false, runnable, new SaveUnchangedCallback(this, runnable),
                    com.obnevio.lightnote.R.string.saving_note);
        } else {
            LOG.debug("viewAttachment()");
            super.openAttachment(attachment, false);
        }
    }

    /**
     * Only a running capture is cancelled and the editor restored; a finished one is left alone.
     */
    protected void cancelLongImagePreview() {
        screenshot.longshot.LongScreenshot task = longImagePreviewTask;
        if (task != null && task.isRunning()) {
            longImagePreviewTask.cancel();
            restoreAfterPreview(darkModeEnabled);
        }
    }

    /**
     * Editing resumes, without entering edit mode, only when the result reports a changed
     * notebook.
     */
    protected void G9(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("NB_CHANGED", false)) {
            startEditing(null, false);
        }
    }

    /**
     * Saves with LockTimeoutCallback, which leaves edit mode and releases the lock once the save
     * ends.
     */
    protected void handleNoteLockTimeout() {
        LOG.debug("lock:handleNoteLockTimeout()");
        saveNote(true, false, new LockTimeoutCallback(this));
    }

    /**
     * && binds before ||: the search key alone, or F with Ctrl held. A null event matches only the
     * search key.
     */
    protected boolean isSearchKey(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed();
    }

    public void setRteLoading(boolean loading) {
        setMaskVisibility(loading);
    }

    /**
     * The order matters. Back first collapses find-in-note and Menu opens the overflow screen. The
     * search shortcut comes next, then composer, then the parent.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (findingInNote) {
                    FindInNoteControl control = findInNoteControl;
                    if (control != null) {
                        control.collapse();
                        return true;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU:
                onOverflowButtonClick();
                return true;
            default:
                break;
        }
        if (isSearchKey(keyCode, event)) {
            toggleFindInNote();
            return true;
        }
        if (composer != null && composer.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every save, automatic or manual, cancels the pending auto-save and resets its flag, so the
     * next edit can arm a new one.
     */
    @Override
    public void startSave(boolean syncNow) {
        super.startSave(syncNow);
        cancelAutoSave();
    }

    /**
     * Needs unsaved changes on a note that is unlocked, writable and not being saved.
     */
    protected boolean isSaveAndContinueEnabled() {
        boolean canSaveAndContinue = hasUnsavedChanges() && !isNoteLocked() && !isReadOnly() && !isSaving;
        LOG.debug("isSaveAndContinueEnabled(): " + canSaveAndContinue);
        return canSaveAndContinue;
    }

    /**
     * With acquireLock the note lock is requested and onConvertLockResult continues; otherwise the
     * save starts at once. An exception from either shows the lock failure dialog.
     */
    protected void convertNoteWithLock(boolean showProgress, boolean acquireLock, SaveCallback onSuccess) {
        try {
            if (acquireLock) {
                getAccount().noteLockUpdater().lock(getGuid(), isLinkedNote(), isBusiness(),
                        updaterResult -> onConvertLockResult(showProgress, onSuccess, updaterResult));
            } else {
                saveThenRun(showProgress, onSuccess);
            }
        } catch (Exception e) {
            showConvertError(com.obnevio.lightnote.R.string.convert_rte_failed_lock);
        }
    }

    /**
     * The image infos gathered along the way are discarded.
     */
    public ArrayList<Attachment> getAllAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        collectAttachments(attachments, new ArrayList<>());
        return attachments;
    }

    @Override
    public void prepareOptionsMenu(Menu menu) {
        // The find control is bound to the freshly prepared menu every time.
        super.prepareOptionsMenu(menu);
        updateEditSkittleAppearance();
        FindInNoteControl control = findInNoteControl;
        if (control != null) {
            control.bindMenu(menu);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        // The converter learns the title before the parent handles the change.
        noteContentConverter.setTitle(title);
        super.onTitleChanged(title);
    }

    /**
     * Sets visibility and enabled state per item, and unlisted items go to the parent. Several
     * cases call the parent only when isDeletedNote() is false, so in that state the parent cannot re-enable
     * them.
     */
    @Override
    protected void updateMenuItem(Menu menu, MenuItem item) {
        // Source URL from row 0 of the note list cache, matched against Android's web URL pattern;
        // no cache or no URL gives false.
        boolean isReservedUrl = getNoteList() != null && getNoteList().getSourceUrl(0) != null && Patterns.WEB_URL.matcher(getNoteList().getSourceUrl(0)).matches();
        boolean isFileUrl = isBoundToNote();
        switch (item.getItemId()) {
            case com.obnevio.lightnote.R.id.add_attachment_to_material:
            case com.obnevio.lightnote.R.id.export_res:
                // Hidden in public builds and in the trash, and shown only when the note has
                // attachments.
                item.setVisible(composer.attachments.count() > 0 && !Global.features().isPublicBuild() && !isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.btn_save_n_continue:
            case com.obnevio.lightnote.R.id.discard:
                // Save and discard share one rule: enabled when save-and-continue is possible,
                // hidden in the trash.
                item.setEnabled(isSaveAndContinueEnabled());
                item.setVisible(!isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.ce_command:
                item.setVisible(isCeCommandEnabled() && !isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.clip_again:
                item.setVisible(isReservedUrl);
                item.setEnabled(!isReadOnly() && !isNoteLocked() && !isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.duplicate:
                item.setEnabled(true);
                // falls through
            case com.obnevio.lightnote.R.id.copy_note_link:
                item.setVisible(!isDeletedNote() && isFileUrl);
                break;
            case com.obnevio.lightnote.R.id.crash_web_view:
                item.setVisible(com.evernote.AppPrefs.Debug.SHOW_CRASH_WEB_VIEW.value());
                break;
            case com.obnevio.lightnote.R.id.create_android_shortcut:
            case com.obnevio.lightnote.R.id.hdr_btn_settings:
            case com.obnevio.lightnote.R.id.note_permissions:
            case com.obnevio.lightnote.R.id.share:
                item.setVisible(!isDeletedNote());
                if (!isDeletedNote()) {
                    super.updateMenuItem(menu, item);
                }
                break;
            case com.obnevio.lightnote.R.id.create_shortcut:
            case com.obnevio.lightnote.R.id.remove_shortcut:
                item.setVisible(!isDeletedNote());
                if (!isDeletedNote()) {
                    super.updateMenuItem(menu, item);
                    updateRightDrawerStates();
                }
                break;
            case com.obnevio.lightnote.R.id.create_summary:
                // Kept so the word-count and connectivity callbacks can change it later.
                summaryMenuItem = item;
                updateSummaryMenu();
                break;
            case com.obnevio.lightnote.R.id.create_template:
                if (isDeletedNote()) {
                    item.setVisible(false);
                } else {
                    // Checked asynchronously; setMenuItemEnabled decides visibility once the
                    // stored note has been read.
                    checkTemplateAvailability(item);
                }
                break;
            case com.obnevio.lightnote.R.id.delete:
                item.setVisible(!isDeletedNote() && isFileUrl);
                if (!isDeletedNote()) {
                    // A new note's delete is always enabled; a saved note's is decided by the
                    // parent.
                    if (isNewNote) {
                        item.setEnabled(true);
                    } else {
                        super.updateMenuItem(menu, item);
                    }
                }
                break;
            case com.obnevio.lightnote.R.id.export_note_to_et:
                item.setVisible(canExportToEt());
                if (item.isVisible()) {
                    // Enabled state is set only while the item is visible.
                    item.setEnabled(isExportEnabled());
                }
                break;
            case com.obnevio.lightnote.R.id.expunge_note:
                // Expunge appears only while isDeletedNote() holds, unless the note's permissions forbid
                // expunging. Without permissions it is allowed.
                if (isDeletedNote()) {
                    item.setVisible(getNoteInfo() == null || !getNoteInfo().noExpunge);
                } else {
                    item.setVisible(false);
                }
                break;
            case com.obnevio.lightnote.R.id.fit_to_screen:
                item.setVisible(false);
                break;
            case com.obnevio.lightnote.R.id.full_screen:
                // Tablet activity: shown unless already full screen. MainActivity: shown outside
                // pad landscape. Any other activity: hidden. full_screen_off below is the mirror
                // case.
                item.setVisible(mActivity instanceof TabletMainActivity
                        ? !((TabletMainActivity) mActivity).isFullScreenMode()
                        : mActivity instanceof MainActivity && !isPadLandscape());
                break;
            case com.obnevio.lightnote.R.id.full_screen_off:
                item.setVisible(mActivity instanceof TabletMainActivity
                        ? ((TabletMainActivity) mActivity).isFullScreenMode()
                        : mActivity instanceof MainActivity && isPadLandscape());
                break;
            case com.obnevio.lightnote.R.id.goto_note_version_list:
                if (getGuid() != null) {
                    boolean isNoteOwner;
                    try {
                        // Version history shows only for personal notes while isCoEditing() holds. A
                        // failing owner lookup hides it.
                        NoteListCache.NoteListType ownerType = getAccount().getUiHelper().getNoteListType(getGuid());
                        isNoteOwner = NoteListCache.NoteListType.PERSONAL == ownerType;
                    } catch (Exception e) {
                        e.printStackTrace();
                        isNoteOwner = false;
                    }
                    LOG.debug("###### goto_note_version_list isNoteOwner = " + isNoteOwner + ",,,isRteNote = " + isCoEditing());
                    item.setVisible(isNoteOwner && isCoEditing());
                } else {
                    item.setVisible(false);
                }
                break;
            case com.obnevio.lightnote.R.id.goto_source:
                item.setVisible(isReservedUrl);
                break;
            case com.obnevio.lightnote.R.id.note_info_button:
                item.setVisible(true);
                break;
            case com.obnevio.lightnote.R.id.note_reminder:
                item.setVisible(!noteHeaderView.isHeaderHiddenFor(getNoteInfo()));
                break;
            case com.obnevio.lightnote.R.id.note_view_send:
                item.setEnabled(true);
                // Send is hidden while editing, and its icon follows published and trash state.
                item.setVisible(!isInEditMode());
                item.setIcon(getSendIcon());
                break;
            case com.obnevio.lightnote.R.id.note_view_share:
                // Sharing is on unless the account preference turns it off.
                if (getAccount().info().getPreferences().getBoolean("BootstrapNoteSharingEnabled", true)) {
                    item.setVisible(!isDeletedNote());
                    if (!isDeletedNote()) {
                        super.updateMenuItem(menu, item);
                    }
                } else {
                    item.setVisible(false);
                }
                break;
            case com.obnevio.lightnote.R.id.note_view_work_chat:
                item.setVisible(!isDeletedNote() && isFileUrl);
                if (!isDeletedNote()) {
                    super.updateMenuItem(menu, item);
                }
                break;
            case com.obnevio.lightnote.R.id.redo_btn:
            case com.obnevio.lightnote.R.id.undo_btn:
                // The parent decides enabled state first; it is then copied to the floating
                // buttons, and visibility also needs isUndoRedoAvailable().
                super.updateMenuItem(menu, item);
                if (item.getItemId() == com.obnevio.lightnote.R.id.undo_btn) {
                    if (undoButton != null) {
                        undoButton.setEnabled(item.isEnabled());
                    }
                } else {
                    if (redoButton != null) {
                        redoButton.setEnabled(item.isEnabled());
                    }
                }
                item.setVisible(item.isVisible() && isUndoRedoAvailable());
                break;
            case com.obnevio.lightnote.R.id.relate_note:
                item.setVisible(true);
                break;
            case com.obnevio.lightnote.R.id.restore_note:
                item.setVisible(isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.search_in_note:
                item.setVisible(Global.features().isEnabled(FeatureFlags.Feature.IN_NOTE_SEARCH, getAccount()) && !isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.simplify_formatting:
                item.setVisible(!isReadOnly() && !isNoteLocked() && !isDeletedNote());
                break;
            case com.obnevio.lightnote.R.id.slideshow:
                item.setVisible(composer.attachments.getImageSize() > 0 && !isDeletedNote());
                // Enabled only after the note has loaded.
                item.setEnabled(noteLoaded);
                break;
            default:
                super.updateMenuItem(menu, item);
                break;
        }
    }

    /**
     * Refreshes the editor state and reports true.
     */
    protected boolean K9() {
        updateEditorState();
        return true;
    }

    /**
     * After the parent's wait, this blocks the calling thread until noteLoadedLatch counts down. It
     * throws if the thread is interrupted.
     */
    @Override
    public void awaitNoteLoaded() throws InterruptedException {
        super.awaitNoteLoaded();
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown");
        noteLoadedLatch.await();
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!");
    }

    protected void Kb(boolean z, boolean withCallback, SaveAndSyncCallback listener) {
        // A caller that wants a callback but gives none gets a SaveProgressCallback with nothing
        // bound, so it has no dialog to dismiss and no action to run.
        saveNote(z, false, listener == null && withCallback ? new SaveProgressCallback() : listener);
    }

    /**
     * Leaves edit mode after the parent has run. The keyboard is hidden only when composer has focus and
     * the keyboard is showing. composer stays editable only if composer.isUno() is false and the note is writable.
     */
    @Override
    public void exitEditMode() {
        super.exitEditMode();
        LOG.debug("exitEditMode()");
        editMode = false;
        if (composer != null) {
            if (composer.hasFocus()) {
                if (mActivity != null && mActivity.isSoftKeyboardVisible()) {
                    LOG.debug("exitEditMode(): hide Keyboard");
                    ActivityHelper.hideKeyboard(mActivity, composer);
                }
            }
            composer.setSelection(null, false);
            composer.setEditable(!composer.isUno() && !isReadOnly());
            if (composer.isUno()) {
                composer.requestEditable(false);
            } else {
                composer.clearEditorFocus();
            }
            composer.setShowKeyboardOnResume(false);
        }
        setEditState(false);
        refreshToolbarTitle();
    }

    /**
     * The link is inserted 200 ms later, only when both extras are non-empty.
     */
    public void handleNeedLinkIntent() {
        Intent intent = getFragmentIntent();
        if (intent != null) {
            String linkTitle = intent.getStringExtra("NEED_LINK_TITLE");
            String linkUrl = intent.getStringExtra("NEED_LINK_URL");
            if (!TextUtils.isEmpty(linkTitle) && !TextUtils.isEmpty(linkUrl)) {
                // getView() must be non-null; the link is created through the composer's bridge.
                getView().postDelayed(() -> composer.ceBridgeHolder.createLink(linkUrl, linkTitle), 200L);
            }
        }
    }

    protected void M4() {
        refreshNoteLock();
    }

    public void M7(String action, long duration) {
    }

    @Override
    public void clearFocusAndActiveThreads(List<String> list) {
        LOG.warn("\u3010CeNoteFragment\u3011\u3010clearFocusAndActiveThreads\u3011Not implement!");
    }

    protected void trackRteEvent(String action) {
        // RTE events carry a blank label and the note id as parameter.
        AnalyticsTracker.trackEvent("RTE", action, " ", getTrackingParams());
    }

    /**
     * Any throwable from the request hides progress through h4, removes getLockCheckRunnable() and shows a toast.
     */
    protected void refreshNoteLock() {
        try {
            AnalyticsTracker.trackEvent("note", "note_action", "refresh", 0L);
            // Progress dialog 3408 is shown and the periodic lock check removed before the
            // request. The callback runs the lock result check, removes dialog 3379, hides
            // progress and calls Y4.
            betterShowDialog(3408);
            mHandler.removeCallbacks(getLockCheckRunnable());
            getAccount().noteLockUpdater().lockAndWatchViewers(getGuid(), isLinkedNote(), linkedNotebookGuid, getViewersListener(), isBusiness(), new NoteLockUpdater.Callback() {
                @Override
                public void onResult(NoteLockResult result) {
                    CeNoteFragment.this.lockDialogCallback.onResult(result);
                    CeNoteFragment.this.betterRemoveDialog(3379);
                    CeNoteFragment.this.dismissProgressDialog();
                    CeNoteFragment.this.Y4();
                }
            });
        } catch (Throwable t) {
            dismissProgressDialog();
            mHandler.removeCallbacks(getLockCheckRunnable());
            ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.operation_failed, Toast.LENGTH_LONG);
            LOG.logError("refreshNoteFromServer() exception:", t);
        }
    }

    /**
     * Read-only when any one of these holds (permissions not yet known deny nothing, as for the
     * share items). readOnlyReasonRes picks the message from the same conditions. A condition added here without a message there ends on unknown_error.
     */
    public boolean isReadOnly() {
        // && binds before ||. Example: an editable content class with noUpdate false, text within
        // limit and a synced notebook is still read-only in the trash or as a public shared view.
        return !(getContentClass().isEditable(getAccount().info().isAiEnabled()) || getContentClass() == getEditorType())
                || getNoteInfo() != null && getNoteInfo().noUpdate || textSizeOverLimit || notebookNotSynced || isDeletedNote() || isViewPublicSharedNote();
    }

    @Override
    protected void updateShareMenuItem(MenuItem item, boolean isSend) {
        NotePermissions permissions = getNoteInfo();
        // No permissions means enabled. Otherwise sharing needs noShare false, and send also needs
        // noEmail false.
        item.setEnabled(permissions == null || !permissions.noShare && (!isSend || !permissions.noEmail));
        // Edit mode hides both; outside it send needs an account email, and share keeps its
        // visibility.
        if (isInEditMode()) {
            item.setVisible(false);
        } else if (isSend) {
            item.setVisible(getAccount().info().hasEmail());
        }
    }

    @Override
    protected boolean isRetryNeeded(int code) throws InterruptedException {
        // Codes 118, 5 and 4 always retry here; other codes defer to the parent.
        return code == 118 || code == 5 || code == 4 || super.isRetryNeeded(code);
    }

    protected void Q8() {
    }

    /**
     * resetAnimation cancels a running fade through the listener's cancel(), clears the animation and
     * forces the bar VISIBLE. Any pending hide is always removed. autoHide schedules a new hide
     * after the G0 delay.
     */
    protected void showUndoRedoBar(boolean resetAnimation, boolean autoHide) {
        if (resetAnimation) {
            undoRedoAnimationListener.cancel();
            undoRedoContainer.clearAnimation();
            undoRedoContainer.setVisibility(View.VISIBLE);
        }
        mHandler.removeCallbacks(hideUndoRedoRunnable);
        if (autoHide) {
            mHandler.postDelayed(hideUndoRedoRunnable, com.evernote.AppPrefs.Debug.UNDO_REDO_HIDE_DELAY.value().intValue());
        }
    }

    /**
     * Lets the composer react to pause; onPause calls this before the parent.
     */
    protected void Rb() {
        if (composer != null) {
            composer.onPauseHook();
        }
    }

    @Override
    public void registerSyncActions(@NonNull IntentFilter filter) {
        // Adds the broadcasts that handleSyncEvent reacts to, on top of the parent's actions.
        super.registerSyncActions(filter);
        filter.addAction("com.obnevio.action.CHUNK_DONE");
        filter.addAction("com.obnevio.action.SAVE_NOTE_DONE");
        filter.addAction("com.obnevio.action.CONTENT_DONE");
        filter.addAction("com.obnevio.action.REMINDER_UPDATED");
        filter.addAction("com.obnevio.action.ACTION_RESOURCE_UPDATED");
        filter.addAction("com.obnevio.action.SYNC_DONE");
        filter.addAction("com.obnevio.action.NOTE_UPLOADED");
    }

    protected boolean isCeCommandEnabled() {
        // The command dialog exists only in debug-enabled builds.
        return Global.features().isDebugEnabled();
    }

    /**
     * Updates the edit skittle. It must run on the main thread, so a call from elsewhere re-queues
     * itself on the main thread and returns. When isViewPublicSharedNote() holds, the skittle is left untouched.
     */
    public void updateEditSkittleAppearance() {
        if (isViewPublicSharedNote()) {
            return;
        }
        if (!(android.os.Looper.myLooper() == android.os.Looper.getMainLooper())) {
            LOG.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread");
            BackgroundRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateEditSkittleAppearance();
                }
            });
            return;
        }
        if (editSkittle == null) {
            LOG.warn("updateEditSkittleAppearance(): Edit Skittle is null");
            return;
        }
        boolean isEditable = isEditable();
        LOG.debug("updateEditSkittleAppearance(): " + isEditable);
        if (!isEditable) {
            // A non-editable note hides the undo/redo bar and locks the skittle.
            hideBottomBar();
            editSkittle.setLocked(true);
            // If the note is writable but isNoteLocked() holds, a tap on the lock opens dialog 3378. Every
            // other non-editable case shows readOnlyReasonRes().
            if (!isReadOnly() && isNoteLocked()) {
                LOG.debug("updateEditSkittleAppearance(): set lock click listener");
                editSkittle.setLockClickListener(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3378);
                    }
                });
            } else {
                editSkittle.setReadOnlyMessage(readOnlyReasonRes());
                editSkittle.setSlidOut(false);
            }
        } else {
            boolean inEditMode = isInEditMode();
            LOG.debug("updateEditSkittleAppearance(): in edit mode" + inEditMode);
            if (inEditMode) {
                // Editable: edit mode slides the skittle out, view mode unlocks it in place.
                editSkittle.setSlidOut(true);
            } else {
                editSkittle.setLocked(false);
            }
        }
        // While findingInNote is set, the skittle is forced to f(true) whichever branch ran above.
        if (findingInNote) {
            editSkittle.setSlidOut(true);
        }
        // The rich-text toolbar accepts input only while isRichTextToolbarEnabled() holds.
        richTextEditor.setInteractionDisabled(!isRichTextToolbarEnabled());
    }

    /**
     * Skipped while findingInNote is set and an action item is bound.
     */
    public void refreshToolbarUnlessFinding() {
        if (findingInNote) {
            FindInNoteControl control = findInNoteControl;
            if (control != null && control.actionItem != null) {
                return;
            }
        }
        refreshToolbar();
    }

    /**
     * Without a draft the class is NONE, which isReadOnly and readOnlyReasonRes then judge.
     */
    public content.ContentClasses getContentClass() {
        com.evernote.note.composer.draft.Draft draft = this.draft;
        return draft == null ? content.ContentClasses.NONE : draft.getMetaInfo().getContentClass();
    }

    /**
     * Animates to the state from getMenuIconState.
     */
    protected void updateMaterialMenuIcon() {
        if (materialMenu != null) {
            MaterialMenuDrawable.IconState state = getMenuIconState();
            materialMenu.animateIconState(state);
        }
    }

    /**
     * Composer's total once its content is loaded; before that, the parent's attachmentBytes.
     */
    protected long getAttachmentsSize() {
        if (composer != null && composer.isContentLoaded()) {
            LOG.debug("USE*** richtextcomposer attachment size " + composer.attachments.getTotalSize());
            return composer.attachments.getTotalSize();
        }
        LOG.debug("USE*** newnotefragment attachment size " + attachmentBytes);
        return attachmentBytes;
    }

    /**
     * Shows progress if asked, saves as the exit flag requires, then calls
     * getAccount().noteLockUpdater().lockAndWatchViewers(...). onSuccess runs from that callback whatever result it carries. A
     * non-exiting call saves only when hasUnsavedChanges() holds. An exiting call saves only when isReadOnly() is false.
     */
    protected void saveAndRunCallback(boolean showProgress, boolean isExiting, SaveCallback onSuccess) {
        if (showProgress) {
            // The progress dialog is shown on the UI thread; the save below starts from the
            // calling thread.
            mActivity.runOnUiThread(this::showConvertProgress);
        }
        // Example: a non-exiting call without unsaved changes skips the save but still makes the
        // lock request and runs onSuccess.
        if (!isExiting && hasUnsavedChanges()) {
            saveNote(false, false, null);
        } else if (isExiting && !isReadOnly()) {
            saveNote(false, false, null);
        }
        getAccount().noteLockUpdater().lockAndWatchViewers(getGuid(), isLinkedNote(), linkedNotebookGuid, getViewersListener(), isBusiness(), updaterResult -> notifySuccess(onSuccess, updaterResult));
    }

    /**
     * The lock dialog for id 3378, with the edit-now and cancel choices.
     */
    protected Dialog createLockedDialog() {
        return createLockDialog(3378);
    }

    /**
     * 0 until composer has loaded its content.
     */
    protected long getImagesSize() {
        if (composer != null && composer.isContentLoaded()) {
            return composer.attachments.getImageSize();
        }
        return 0L;
    }

    @Override
    protected boolean isNoteEditable() {
        // Both this class's read-only rules and the parent's must allow editing.
        return !isReadOnly() && super.isNoteEditable();
    }

    public void updateEditorState() {
        // Called after the lock dialog's edit choices, a text-size overflow, K9 and X4 changes.
        setEditableState(false);
    }

    /** Back in the ink editor leaves it, with what was drawn put into the note. */
    @Override
    public void onBackPressed() {
        if (composer != null && composer.isInkEditorOpen()) {
            composer.closeInkEditor();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onEditorReady() {
        refreshToolbarState();
        scheduleEditableRefresh();
    }

    @Override
    public void refreshToolbar() {
        // Goes through refreshToolbarTitle so find mode keeps its toolbar.
        refreshToolbarTitle();
    }

    public void refreshToolbarTitle() {
        // While find-in-note is open the parent refresh is skipped; a trash note's title becomes
        // trash after it.
        if (composer != null && findingInNote) {
            return;
        }
        super.refreshToolbar();
        if (isDeletedNote()) {
            Toolbar toolbar = mToolbar;
            if (toolbar != null) {
                toolbar.setTitle(com.obnevio.lightnote.R.string.trash);
            }
        }
    }

    /**
     * Adds composer's unsaved resources that the parent did not list, compared by resource hash.
     * Arrays.equals treats two null hashes as equal, so a resource without a hash is skipped when
     * any listed attachment also lacks one. Each added resource is cast to AttachmentCe.
     */
    protected void collectAttachments(@NonNull ArrayList<Attachment> attachments,
                      @NonNull ArrayList<NoteImages.ImageInfo> imagesToFormat) {
        attachments.addAll(composer.attachments.getAttachments());
        List<DraftResource> unsavedResources = composer.getDraftResources();
        if (unsavedResources != null) {
            for (DraftResource resource : unsavedResources) {
                boolean found = false;
                for (Attachment attachment : attachments) {
                    if (Arrays.equals(attachment.mResourceHash, resource.mResourceHash)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    LOG.debug("adding unsaved attachment to list: " + resource.getUri() + " of size " + resource.mLength);
                    attachments.add((AttachmentCe) resource);
                    imagesToFormat.add(new NoteImages.ImageInfo(resource.getUri().toString(),
                            (int) resource.mLength, false));
                }
            }
        }
    }

    public boolean isUserEditing() {
        return userEditing;
    }

    /**
     * Posted to the handler, so it takes effect after the current message. editableOnly ignores
     * composer.isUno(); otherwise composer is editable only when composer.isUno() is false. getNoteInfo().noUpdateTitle turns off focus for getTitleEdit().
     */
    public void setEditableState(boolean editableOnly) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean editable = isEditable();
                if (editableOnly) {
                    composer.setEditable(editable);
                } else {
                    composer.setEditable(!composer.isUno() && editable);
                }
                // getNoteInfo() must be set by the time this runs; its noUpdateTitle flag is read
                // directly.
                boolean focusable = !getNoteInfo().noUpdateTitle;
                getTitleEdit().setFocusable(focusable);
                getTitleEdit().setFocusableInTouchMode(focusable);
                updateEditSkittleAppearance();
            }
        });
    }

    /**
     * Only a change refreshes the editor state, toolbar and skittle.
     */
    protected void X4(boolean changed) {
        if (changed) {
            updateEditorState();
            refreshToolbarState();
            updateEditSkittleAppearance();
        }
    }

    /**
     * Fills in a missing guid from the composer's draft resources: the first one with the same CE
     * reference and a non-empty guid wins. A guid already set is kept.
     */
    protected void resolveAttachmentGuid(Attachment attachment) {
        if (attachment.mGuid == null) {
            LOG.debug("viewAttachment(): guid not found for resource hash " + attachment.getHash());
            List<DraftResource> drafts = composer.getDraftResources();
            if (drafts != null) {
                for (DraftResource draftResource : drafts) {
                    // match by CE reference and take the guid of the saved resource
                    if (draftResource instanceof AttachmentCe
                            && attachment instanceof AttachmentCe
                            && TextUtils.equals(((AttachmentCe) draftResource).mCeReference,
                            ((AttachmentCe) attachment).mCeReference)
                            && !TextUtils.isEmpty(draftResource.mGuid)) {
                        attachment.mGuid = draftResource.mGuid;
                        LOG.debug("viewAttachment(): updating guid for resource hash " + attachment.getHash());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Stores "<value>,<millis>" under the note's QZONE_SHARE_FLAG in the account's preferences; failures are only printed.
     */
    public void saveQzoneShareFlag(String shareValue) {
        try {
            getAccount().info().getPreferences().edit()
                    .putString("QZONE_SHARE_FLAG_" + getGuid(), shareValue + "," + System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rich-text toolbar needs isEditable(), edit mode, composer.isContentLoaded() and richTextToolbarDisabled false. The keyboard state is
     * only logged.
     */
    public boolean isRichTextToolbarEnabled() {
        boolean isEditable = isEditable();
        if (!isEditable) {
            return false;
        }
        boolean isInEditMode = isInEditMode();
        boolean isKeyboardOpen = mActivity.isSoftKeyboardVisible();
        boolean isNotRichText = !composer.isContentLoaded();
        LOG.debug("isRichTextToolbarEnabled(): " + isInEditMode + " / " + isKeyboardOpen + " / " + isNotRichText);
        return isInEditMode && !isNotRichText && !richTextToolbarDisabled;
    }

    /**
     * Once isNewNote is set, editMode stays on after Zb.
     */
    protected void Zb(boolean modified) {
        editMode |= isNewNote;
    }

    /**
     * Passes an empty script; applyTextOnUiThread moves the work to the UI thread.
     */
    protected void refreshNoteWithMessage(String message, boolean asHtml, boolean isQuote) {
        applyTextOnUiThread(message, asHtml, isQuote, "");
    }

    /**
     * The next onResume asks for a refresh.
     */
    public void markReloadOnResume() {
        reloadOnResume = true;
        AccountSpace.Space region = AccountSpace.INSTANCE.current();
        if (region != AccountSpace.Space.BUSINESS_BUSINESS && region != AccountSpace.Space.BUSINESS_PERSIONAL) {
            AccountSpace.Space fallbackRegion = AccountSpace.Space.EN;
        }
    }

    /**
     * Every item except undo and redo.
     */
    protected boolean a8(int itemId) {
        return itemId != com.obnevio.lightnote.R.id.undo_btn && itemId != com.obnevio.lightnote.R.id.redo_btn;
    }

    /**
     * The first call creates the icon with the theme's checkbox color and a thin stroke and sets
     * its state without animation. Later calls leave the drawable as is and animate it to the
     * current state 200 ms after the last call. The same drawable is returned each time.
     */
    @Override
    protected Drawable getCheckmarkDrawable() {
        if (materialMenu == null) {
            materialMenu = new MaterialMenuDrawable(appContext,
                    theme.ThemeUtils.getThemeColor(mActivity, com.obnevio.lightnote.R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN);
            updateMaterialMenu();
        } else {
            if (toolbarRefreshRunnable == null) {
                toolbarRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateMaterialMenuIcon();
                    }
                };
            }
            mHandler.removeCallbacks(toolbarRefreshRunnable);
            mHandler.postDelayed(toolbarRefreshRunnable, 200L);
        }
        return materialMenu;
    }

    protected void applyTextOnUiThread(String message, boolean asHtml, boolean isQuote, String javascript) {
        // Posts to the UI thread; the text goes on as the refresh reason.
        mActivity.runOnUiThread(() -> applyPendingText(message, asHtml, isQuote));
    }

    /**
     * CHECK when the keyboard is up, the user is editing, or none of !hasUnsavedChanges(), isSaving and saveClicked hold.
     * There, focus in getTitleEdit() outside edit mode still gives
     * CHECK.
     */
    public MaterialMenuDrawable.IconState getMenuIconState() {
        // Example: keyboard hidden, not editing, unsaved changes, not saving and saveClicked false
        // give CHECK. Once saveClicked is set the same state gives ARROW, unless the title has
        // focus outside edit mode.
        boolean showExitEditState = mActivity.isSoftKeyboardVisible() || isUserEditing();
        boolean isNonRemindNote = hasUnsavedChanges() && !isSaving && !saveClicked;
        if (!showExitEditState && !isNonRemindNote) {
            if (!isInEditMode()) {
                EditText titleView = getTitleEdit();
                if (titleView != null && titleView.hasFocus()) {
                    return MaterialMenuDrawable.IconState.CHECK;
                }
            }
            return MaterialMenuDrawable.IconState.ARROW;
        }
        return MaterialMenuDrawable.IconState.CHECK;
    }

    /**
     * Runs on a note change. When saveClicked is already true and the keyboard is hidden, the change is
     * saved at once. Otherwise an auto-save is scheduled and editing starts without switching
     * editMode on.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // A visible overflow screen is told the note changed.
        Activity activity = Global.visibility().getCurrentActivity();
        if (activity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) activity).setNoteModified();
        }
        // After a check-mark tap with the keyboard hidden, each change saves at once.
        if (saveClicked && !mActivity.isSoftKeyboardVisible()) {
            startSave(false);
        } else {
            scheduleAutoSave();
            startEditing(null, false);
        }
    }

    /**
     * This editor has no web-view-style editing: the attempt is reported and tracked, a load error
     * shown and the activity closed.
     */
    protected void startWebViewStyleEditing(boolean editClicked) {
        ErrorReporter.reportError(new IllegalStateException("CE should never use WebViewStyle"));
        AnalyticsTracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L);
        ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.note_load_error, Toast.LENGTH_LONG);
        finishActivity();
    }

    /**
     * When existsOnServer() is false the note is saved first and the link copied afterwards.
     */
    protected void copyNoteLink() {
        if (!existsOnServer()) {
            saveThen(true, new Runnable() {
                @Override
                public void run() {
                    copyNoteLinkInternal();
                }
            });
        } else {
            copyNoteLinkInternal();
        }
    }

    /**
     * Dialog 3428 is not built while isCoEditing() holds.
     */
    @Override
    public Dialog buildDialog(int id, int arg) {
        if (id == 3428) {
            if (isCoEditing()) {
                return null;
            }
            return createLockDialog(id);
        }
        return super.buildDialog(id, arg);
    }

    protected void dispatchMenuItemById(int itemId) {
        // Selects the first toolbar menu item with this id as if tapped; an id without item does
        // nothing. The overflow result and the floating undo/redo buttons come through here.
        for (MenuItem item : ToolbarUtils.getMenuItems(mToolbar.getMenu())) {
            if (item.getItemId() == itemId) {
                onOptionsItemSelected(item);
                break;
            }
        }
    }

    /**
     * Opens the overflow screen with a snapshot of the menu states. The call is ignored while
     * the composer's content is still loading or clickThrottle rejects it. The chosen item comes back through
     * onActivityResult with request code 118.
     */
    protected void onOverflowButtonClick() {
        if (composer.isContentLoaded() && clickThrottle.isReady()) {
            clickThrottle.markUsed();
            Intent intent = new Intent(appContext, RightDrawerCeMenuActivity.class);
            intent.putParcelableArrayListExtra("item_states", buildMenuItemStates());
            if (isAttachedToActivity()) {
                startActivityForResult(intent, 118);
            } else {
                LOG.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult");
            }
        }
    }

    @Override
    public String getGaScreenName() {
        return super.getGaScreenName();
    }

    /** The editor's page is captured as a long image, so the share sheet offers one. */
    @Override
    protected boolean isShareWithAttachments() {
        return true;
    }

    /**
     * A height of 0 or less uses the composer's content height.
     */
    public void showLongImagePreviewFromHeight(int contentHeight) {
        generateLongImagePreview(contentHeight);
    }

    @Override
    protected void handleShareResult() throws IOException {
        if (qzonePresenter == null) {
            qzonePresenter = new QzonePresenter(this);
        }
        qzonePresenter.loadOpenIds();
    }

    protected void fd() {
    }

    /**
     * A new share clears both flags, then saves and forces a refresh with progress shown, without
     * locking.
     */
    protected void shareAfterSave() {
        shareCancelled = false;
        shareDialogShown = false;
        convertToRteIfNeeded(true, false);
    }

    @Override
    protected int getLayoutResId() {
        // Tablets get their own layout.
        return DeviceUtils.isTablet() ? com.obnevio.lightnote.R.layout.ce_new_note_layout_tablet
                : com.obnevio.lightnote.R.layout.ce_new_note_layout;
    }

    @Override
    public String getTitle() {
        // The draft is made off the main thread; the toolbar may ask for the title before.
        return draft == null ? null : draft.getMetaInfo().getTitle();
    }

    /**
     * U4 runs only when isCoEditing() is false; this method always returns false.
     */
    protected boolean h8(Intent intent) {
        if (!isCoEditing()) {
            refreshToolbar();
        }
        return false;
    }

    public void hb(String action, long duration) {
    }

    protected void i8() {
        // Only logs the composer's dirty report.
        composer.verifyDirtyState(cleared -> logClearDirtyStatus(cleared));
    }

    protected String setRichTextFromNote(@Nullable Map<String, Attachment> pendingReplacements) throws IOException {
        // Same as the two-argument form with editableOnly false.
        return setRichTextFromNote(pendingReplacements, false);
    }

    /** Whether find-in-note is open. */
    public boolean isInFindMode() {
        FindInNoteControl control = findInNoteControl;
        return control != null && control.actionItem != null && control.actionItem.isActionViewExpanded();
    }

    /** An error message with an OK button; finish: the screen closes with it. */
    public void showErrorDialog(String message, boolean finish) {
        if (mActivity != null) {
            mActivity.buildErrorDialog(null, message, mActivity.getString(android.R.string.ok), finish).show();
        }
    }

    /**
     * Stores the check data and the decryption request, then opens dialog 3410.
     */
    public void decryptContent(JSONObject checkData, String resourceGuid, String method, String sceneName) {
        noteContentConverter.setCheckData(checkData);
        decryptionRequest = new DecryptionRequest(resourceGuid, sceneName, method);
        showDialog(3410);
    }

    /**
     * Deletes each file directly inside the note's folder, then forces a refresh. No folder, an
     * unreadable listing or any exception leaves the note unrefreshed. File.delete removes only
     * files and empty directories.
     */
    protected void forceRefreshRteNote() {
        try {
            String noteFolderPath = getAccount().getFileHelper().getNotePath(getGuid(), isLinkedNote(), false);
            File folder = new File(noteFolderPath);
            if (folder.exists() && folder.isDirectory()) {
                File[] children = folder.listFiles();
                if (children == null) {
                    return;
                }
                for (File child : children) {
                    child.delete();
                }
                refreshNoteWithMessage("Force refresh rte note.", true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If adding the skittle to its container throws, the error is reported and the skittle goes
     * into the root view. In pad landscape on MainActivity, edit taps go to o2 with flags on
     * getFragmentIntent()'s intent instead of editing in place.
     */
    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = super.createContentView(inflater, container, savedInstanceState);
        editSkittle = (EditSkittle) inflater.inflate(com.obnevio.lightnote.R.layout.skittle_edit, rootView, false);
        skittleContainer = (ViewGroup) rootView.findViewById(com.obnevio.lightnote.R.id.skittle_container);
        try {
            skittleContainer.addView(editSkittle);
        } catch (Exception e) {
            ErrorReporter.reportError(e);
            rootView.addView(editSkittle);
        }
        scrollTracker = new SkittleScrollTracker();
        // A pad-landscape tap in MainActivity relaunches the note with both pad-landscape flags;
        // elsewhere the composer becomes editable and focused.
        editSkittle.setEditClickListener(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L);
                if (mActivity instanceof MainActivity && isPadLandscape()) {
                    Intent target = getFragmentIntent();
                    target.putExtra("intent_param_pad_land_edit_click", true);
                    target.putExtra("intent_param_pad_land_fragment_to_activity_click", true);
                    startIntent(target);
                } else {
                    enableEditing();
                }
            }
        });
        // Handed to composer: in pad landscape on MainActivity it relaunches with the edit flag
        // and returns true, otherwise it returns false.
        composer.setiCeNoteRichTextListener(new FlagProvider() {
            @Override
            public boolean isActive() {
                boolean isPadLandscape = mActivity instanceof MainActivity && isPadLandscape();
                if (isPadLandscape) {
                    Intent target = getFragmentIntent();
                    target.putExtra("intent_param_pad_land_edit_click", true);
                    startIntent(target);
                }
                return isPadLandscape;
            }
        });
        return rootView;
    }

    protected String setRichTextFromNote(@Nullable Map<String, Attachment> pendingReplacements, boolean editableOnly) throws IOException {
        // setEditableState only posts to mHandler, so the editable state is applied after this
        // method has moved on.
        setEditableState(editableOnly);
        LOG.debug("setRichTextFromNote(): " + pendingReplacements);
        String content;
        // The whole ENML is read from the draft, which must exist; try-with-resources closes the
        // reader.
        try (java.io.Reader reader = draft.openEnmlReader(false)) {
            content = FileUtils.readAll(reader).toString();
        }
        // This fragment is passed along with the content, the replacements and the meta info.
        composer.setRichText(content, pendingReplacements, draft.getMetaInfo(), this);
        return content;
    }

    /**
     * Builds a note web link from row 0 of the note list cache and copies it. Personal notes use
     * the account's user id and service URL. Linked notes first load the notebook record: an
     * error, no record or an owner id of 0 gives the failure toast, and otherwise the link uses
     * the owner id and the notebook's web API prefix. Any exception gives the same toast.
     */
    protected void copyNoteLinkInternal() {
        try {
            AnalyticsTracker.trackEvent("internal_android_context", getGaScreenName(), "copy_note_link", 0L);
            String noteGuid = getNoteList().getGuid(0);
            int userId = getAccount().getUserId();
            String serviceUrl = getAccount().info().getServiceUrl();
            if (isLinkedNote()) {
                String linkedNbGuid = getNoteList().getNotebookGuid(0);
                new NoteLinkAsyncTask(getAccount(), linkedNbGuid,
                        new AsyncCallback<com.evernote.client.NotebookRecord>() {
                            @Override
                            public void onResult(Exception exception, com.evernote.client.NotebookRecord result) {
                                // A detached fragment ignores the late result.
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                try {
                                    if (exception != null) {
                                        LOG.logError("result", exception);
                                        ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.operation_failed, Toast.LENGTH_LONG);
                                    } else {
                                        if (result == null) {
                                            LOG.error("notebook info is null noteguid= " + noteGuid + " linkedNBGuid="
                                                    + linkedNbGuid);
                                            ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.operation_failed, Toast.LENGTH_LONG);
                                            return;
                                        }
                                        if (result.ownerUserId == 0) {
                                            ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.operation_failed, Toast.LENGTH_LONG);
                                            LOG.error("could not get owner userid noteguid= " + noteGuid + " linkedNBGuid="
                                                    + linkedNbGuid);
                                        } else {
                                            ClipboardText.copy(NoteWebLink.build(noteGuid, "" + result.ownerUserId, result.linkedNotebook.getWebApiUrlPrefix()),
                                                    true);
                                        }
                                    }
                                } catch (Exception e) {
                                    LOG.logError("result", e);
                                    ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.operation_failed, Toast.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }
                        }).start();
            } else {
                ClipboardText.copy(NoteWebLink.build(noteGuid, "" + userId, serviceUrl), true);
            }
        } catch (Exception e) {
            ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    /**
     * A title from the editor page updates the converter, then the toolbar.
     */
    public void k0(String title) {
        onTitleChanged(title);
        refreshToolbarState();
    }

    /** The encrypted blocks that the editor page reported for the note. */
    public final com.evernote.note.composer.richtext.ce.CeEncryptionHelper encryptionHelper =
            new com.evernote.note.composer.richtext.ce.CeEncryptionHelper();

    /** Whether the note may be saved now: it is writable and no save is running. */
    public boolean canSave() {
        return !isReadOnly() && !isSaving;
    }

    /**
     * Saves the note while the message shows, then runs afterSave once it is saved; the callback,
     * when given, hears how the save went.
     */
    public void saveNote(boolean closeAfter, Runnable afterSave, @Nullable SaveAndSyncCallback callback, @StringRes int message) {
        // The message shows as a toast, not a dialog.
        ToastUtils.showToast(message);
        saveNote(closeAfter, false, new SaveAndSyncCallback() {
            @Override
            public void onSaveSucceeded() {
                if (callback != null) {
                    callback.onSaveSucceeded();
                }
                // afterSave must be non-null; it runs after the callback and only on success.
                afterSave.run();
            }

            @Override
            public void onSaveAborted(SaveResult result) {
                super.onSaveAborted(result);
                if (callback != null) {
                    callback.onSaveAborted(result);
                }
            }
        });
    }

    /** The draft, which holds the guid of the template the note was made from. */
    public com.evernote.note.composer.draft.Draft getTemplateInfo() {
        return draft;
    }

    /** Whether the note was made from a template. */
    public boolean isTemplate() {
        return draft != null && draft.templateGuid != null;
    }

    /** The editor page's content height, in px: the composer is kept at least that tall. */
    public void setEditorHeight(int height) {
        if (composer != null) {
            composer.setMinimumHeight(height);
        }
    }

    /** The editor asked for the template manager: the template service's page, in the web screen. */
    public void openTemplateManager() {
        startActivity(com.evernote.ui.WebActivity.createUrlIntent(mActivity,
                Uri.parse(new app.template.endpoint.TemplateEndpoints(getAccount()).getServiceUrl())));
    }

    public void openNoteLink(Uri uri) {
        // The link opens through URIBrokerActivity with request 120. reloadOnResume is cleared now
        // and set again if this note is saved meanwhile, so the result reloads only in that case.
        noteLinkOpened = true;
        reloadOnResume = false;
        handedOff = true;
        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity.class), 120);
    }

    /**
     * Schedules a single auto-save 300000 ms (5 minutes) out. While the debouncer flag is true a
     * save is already pending and the call is ignored, so further edits do not push the deadline
     * back. Nothing is scheduled while !hasUnsavedChanges() or isSaving holds.
     */
    public void scheduleAutoSave() {
        if (autoSaveDebouncer.get().booleanValue()) {
            return;
        }
        // Any stray runnable is removed before posting, so at most one is queued.
        cancelAutoSave();
        if (hasUnsavedChanges() && !isSaving) {
            mHandler.postDelayed(autoSaveRunnable, 300000L);
            autoSaveDebouncer.set(Boolean.TRUE);
        }
    }

    @Override
    protected boolean handleMessageInternal(Message msg) {
        int what = msg.what;
        // Message 102 is handled here and still passed to the parent; 101 is consumed.
        if (what != 101) {
            if (what == 102) {
                LOG.debug("MSG_LOAD_NOTE");
                // Queued duplicates are dropped, so several requests give one reload.
                mHandler.removeMessages(102);
                try {
                    // While userEditing is set, setNoteDraft(null) runs and the draft is loaded again.
                    // Otherwise B8 re-reads the note, and its log names that
                    // discardChangesAndExitEditMode.
                    if (userEditing) {
                        setNoteDraft(null);
                        loadDraftThen(null);
                    } else {
                        discardChangesAndExitEditMode();
                    }
                } catch (IOException e) {
                    LOG.logError("error: ", e);
                }
                // Ends the loading state that message 101 started.
                setLoading(false);
            }
            return super.handleMessageInternal(msg);
        }
        LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER");
        // Coalesces queued refresh requests into this one.
        mHandler.removeMessages(101);
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(getGuid())) {
                    LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
                    return;
                }
                // A worker builds the new note list cache; no cache means no swap.
                NoteListCache newHelper = createNotesHelper();
                if (newHelper == null) {
                    return;
                }
                // The restrictions are cleared first, so a failed lookup leaves them null instead of holding the
                // previous value.
                setNoteRestrictions(null);
                try {
                    setNoteRestrictions(getAccount().getUiHelper().getNoteRestrictions(getGuid(), isLinkedNote()));
                } catch (Throwable t) {
                    LOG.error(t);
                }
                // The header update and cache swap run on the main thread; an exited fragment
                // skips them.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        Intent intent = getFragmentIntent();
                        // The extras go into a copy of the launch intent, so getFragmentIntent()'s intent object
                        // is not modified here.
                        Intent extras = intent != null ? new Intent(intent) : new Intent();
                        NotePermissions permissions = getNoteInfo();
                        if (permissions != null) {
                            extras.putExtra("PERMISSIONS", NotePermissions.toBundle(permissions));
                        }
                        extras.putExtra("WORKSPACE_NAME", intent != null ? intent.getStringExtra("WORKSPACE_NAME") : null);
                        noteHeaderView.initFromIntent(newHelper, extras, null);
                        setReminder(newHelper.getReminder(0));
                        updateSharedFlags();
                        NoteListCache oldHelper = getNoteList();
                        // The new cache is set, the menu rebuilt and the old cache closed under
                        // the session lock, then 102 reloads the draft.
                        synchronized (getSessionLock()) {
                            setNoteList(newHelper);
                            mActivity.invalidateOptionsMenu();
                            if (oldHelper != null) {
                                oldHelper.close();
                            }
                            mHandler.sendEmptyMessage(102);
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * The scroll view (the page's own layout has none: the composer's parent) accepts uri lists and composer accepts plain text.
     */
    @Override
    protected void registerDropTargets() {
        View scrollView = this.scrollView != null ? this.scrollView : (View) composer.getParent();
        if (scrollView != null) {
            DragAndDropHelper.registerDropTarget(scrollView, dropListener, new String[]{"text/uri-list"});
        }
        DragAndDropHelper.registerDropTarget(composer, editBoxDropListener, new String[]{"text/plain"});
    }

    /**
     * Copies the note, under the guid UpdateGuidManager returns for it, from its notebook to the
     * picked one on the thread pool. Only a still-attached fragment shows the result: an error
     * toasts create_error, no notebook name toasts done, and otherwise the toast names the
     * notebook or space.
     */
    protected void duplicateNoteToNotebook(String notebookGuid, boolean isLinked, String notebookName, String spaceId,
                                           String spaceNotebookId) {
        new DuplicateNoteAsyncTask(this, UpdateGuidManager.getInstance().getUpdateGuid(getAccount(), getGuid()), CeNoteFragment.this.notebookGuid, isLinkedNote(), notebookGuid, isLinked, spaceId,
                spaceNotebookId,
                new AsyncCallback() {
                    @Override
                    public void onCancelled() {
                        LOG.debug("cancelled - called");
                    }

                    @Override
                    public void onResult(Exception e, Object newNote) {
                        if (CeNoteFragment.this.isAttachedToActivity()) {
                            if (e != null) {
                                ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.create_error, Toast.LENGTH_SHORT);
                            } else if (newNote != null) {
                                if (notebookName == null) {
                                    ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.done, Toast.LENGTH_SHORT);
                                } else {
                                    // Either space id makes it a space copy, which is also
                                    // tracked.
                                    boolean isCoSpace = !TextUtils.isEmpty(spaceId) || !TextUtils.isEmpty(spaceNotebookId);
                                    if (isCoSpace) {
                                        AnalyticsTracker.trackEvent("SPACE", "copy_note", "copy_note_success");
                                    }
                                    ToastUtils.showToastText(CeNoteFragment.this.getString(
                                            com.obnevio.lightnote.R.string.note_duplicated, notebookName,
                                            CeNoteFragment.this.getString(isCoSpace ? com.obnevio.lightnote.R.string.spaces
                                                    : com.obnevio.lightnote.R.string.notebook)), Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Shows the toolbar unless the note is co-edited.
     */
    protected void m5() {
        if (isCoEditing()) {
            return;
        }
        mToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored note on the io scheduler. An empty guid, a content size of 0 or less, or a
     * parse failure ends in the error path, which treats the note as empty. Otherwise hasContent
     * is whether the parsed content's text is non-empty, and setMenuItemEnabled decides the item
     * on the main thread.
     */
    public void checkTemplateAvailability(MenuItem item) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String guid = getGuid();
                if (!TextUtils.isEmpty(guid)) {
                    if (Global.accountManager().getAccount().getUiHelper().getNoteContentSize(guid) <= 0) {
                        emitter.onError(new Throwable());
                        return;
                    }
                    try (InputStreamReader reader = new InputStreamReader(getAccount().getFileHelper().openEnmlStream(guid, isLinkedNote()))) {
                        emitter.onSuccess(!TextUtils.isEmpty(JsonParser.parseReader(reader).toString()));
                    }
                } else {
                    emitter.onError(new Throwable());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean hasContent) throws Exception {
                setMenuItemEnabled(item, hasContent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LOG.error(throwable);
                setMenuItemEnabled(item, false);
            }
        });
    }

    public void saveThen(boolean showDialog, Runnable action) {
        // showDialog is passed on as waitForSync, so true waits for the sync before action runs.
        showSavingThen(showDialog, action, null, com.obnevio.lightnote.R.string.saving_note);
    }

    /**
     * When DeviceUtils.isTablet() is false, the launch intent is retargeted and started, and the fragment closes
     * with N3 after the clip begins.
     */
    protected void startFullPageClip(String source) {
        com.evernote.clipper.ClipAttempt clipRequest = new com.evernote.clipper.FullPageClipper(getAccount(), getNoteList().getSourceApp(0), getNoteList().getGuid(0),
                isLinkedNote() ? getNoteList().getNotebookGuid(0) : null, com.evernote.clipper.ClipAttempt.ClipType.FULL_PAGE, getNoteList().getSourceUrl(0));
        com.evernote.clipper.ClipNoteHelper.updateContentClass(getAccount(), clipRequest, content.ContentClassUtil.INSTANCE.getWEB_CLIP_CONTENT_CLASS());
        com.evernote.clipper.WebClipperService.enqueue(getAccount());
        if (!DeviceUtils.isTablet()) {
            Intent intent = mActivity.getIntent();
            intent.putExtra(content.ContentClasses.EXTRA_CONTENT_CLASS, content.ContentClasses.WEB_CLIP.getValue());
            intent.setClass(mActivity, com.evernote.ui.phone.NewPhoneMainActivity.class);
            startActivity(intent);
        }
        new com.evernote.clipper.ClipDraftThread.ClipBuilder(mActivity, getAccount()).setSourceApp(getNoteList().getSourceApp(0))
                .setNotebookTarget(getNoteList().getGuid(0), isLinkedNote(), source).setUrl(getNoteList().getSourceUrl(0));
        if (!DeviceUtils.isTablet()) {
            finishActivity();
        }
    }

    protected boolean shouldSkipViewMode() {
        // Whenever the activity has an intent, its extra replaces the stored value, including a
        // true set by handleCustomSave.
        if (mActivity != null && mActivity.getIntent() != null) {
            skipViewMode = mActivity.getIntent().getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false);
        }
        return skipViewMode;
    }

    /**
     * Undoes both preview setups: closes the share dialog, restores the editor background, hides
     * the mask and, from API 23, removes the foreground snapshot.
     */
    public void restoreAfterPreview(boolean isDark) {
        ShareNoteDialog.dismissDialog();
        composer.setWebViewBackgroundColor(ContextCompat.getColor(getContext(), com.obnevio.lightnote.R.color.ce_background));
        setMaskVisibility(false);
        setRteLoading(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getView().setForeground(null);
        }
    }

    /**
     * Saves the note behind a cancelable progress dialog and runs action once the save completes,
     * or the sync if waitForSync is set. The work is posted to the main thread, as updateEditSkittleAppearance also
     * does, because a dialog is created here. Cancelling only marks the
     * callback: the save continues and the action is skipped.
     */
    public void showSavingThen(boolean waitForSync, Runnable action, SaveProgressCallback callback, int messageRes) {
        SaveProgressCallback saveCallback = callback == null ? new SaveProgressCallback() : callback;
        BackgroundRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A previous progress dialog is closed before this one is made.
                dismissProgressDialog();
                ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(messageRes));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        saveCallback.markCancelled();
                    }
                });
                dialog.show();
                setProgressDialog(dialog);
                // bind runs before the save, so the callback holds its action and dialog before any save
                // result can arrive.
                saveCallback.bind(action, waitForSync, dialog);
                saveNote(false, waitForSync, saveCallback);
            }
        });
    }

    protected void o5() {
        // Starts editing without entering edit mode.
        startEditing(null, false);
    }

    @Override
    protected void checkClipperUpsell(Runnable action) {
        // No clipper upsell here: the action runs at once.
        action.run();
    }

    /**
     * The composer resumes for every result except an overflow result (118) that has no data or picked
     * full_screen_off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 118
                || data != null && data.getIntExtra("item_id", 0) != com.obnevio.lightnote.R.id.full_screen_off) {
            if (composer != null) {
                composer.onResume();
            }
        }
        switch (requestCode) {
            case 4:
                // Duplicating waits for a save when a draft exists; LockTimeoutSaveCallback still
                // duplicates when the save is aborted as empty or unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");
                    boolean isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    String title = data.getStringExtra("EXTRA_NB_TITLE");
                    String notebookName = TextUtils.isEmpty(title) ? data.getStringExtra("EXTRA_CO_SPACE_NAME") : title;
                    String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    String spaceNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    if (draft == null) {
                        duplicateNoteToNotebook(notebookGuid, isLinked, notebookName, spaceId, spaceNotebookId);
                    } else {
                        Runnable duplicateRunnable = new DuplicateNoteHandler(this, notebookGuid, isLinked,
                                notebookName, spaceId, spaceNotebookId);
                        showSavingThen(false, duplicateRunnable, new LockTimeoutSaveCallback(this, duplicateRunnable),
                                com.obnevio.lightnote.R.string.saving_note);
                    }
                }
                break;
            case 118:
                if (data != null) {
                    // The overflow screen returns the chosen item's id, handled as a tap.
                    dispatchMenuItemById(data.getIntExtra("item_id", 0));
                }
                break;
            case 120:
                // A reload happens only if this note was saved while the link was open.
                if (reloadOnResume) {
                    LOG.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK");
                    setNoteDraft(null);
                    loadNote();
                    reloadOnResume = false;
                }
                break;
            case 928:
                // A form dialog's answer goes back to the composer's page.
                FormDialogResponse response = com.evernote.android.ce.formdialogrequest.FormDialogResultHandler.INSTANCE.getResponse(data);
                composer.onCeEvent(response);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The overflow button may be rebuilt on a configuration change, so it is searched for
        // again.
        captureOverflowButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and released in onDestroy.
        super.onCreate(savedInstanceState);
        bus.RxBus.getDefault().register(this);
        registerConnectivityReceiver();
        app.remoteconfig.ConfigManager.refreshIfStale();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Only ids for which the parent returns no dialog are built here.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case 3438: {
                    // HTML from composer's stats is rendered in the message.
                    String stats = composer.getFormattedStats();
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(com.obnevio.lightnote.R.string.note_stats)
                            .setMessage(Html.fromHtml(stats))
                            .setPositiveButton(com.obnevio.lightnote.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .create();
                }
                case 3439:
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(com.obnevio.lightnote.R.string.error)
                            .setMessage(com.obnevio.lightnote.R.string.render_error)
                            .setPositiveButton(com.obnevio.lightnote.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                    // A render error closes the activity after OK.
                                    finishActivity();
                                }
                            })
                            .create();
                case 3440:
                    // qzonePresenter must exist by now; handleShareResult creates it.
                    return qzonePresenter.createDialog();
                case 3441:
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(com.obnevio.lightnote.R.string.note_still_loading_dlg_title)
                            .setMessage(com.obnevio.lightnote.R.string.note_still_loading_dlg_message)
                            .setPositiveButton(com.obnevio.lightnote.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ");
                                    dialogInterface.dismiss();
                                    // YES or back switches composer's loading state to 5, NO
                                    // closes the activity. The dialog is not cancelable, so back
                                    // is handled by the key listener, on key down only.
                                    composer.switchContentLoadingState(5);
                                }
                            })
                            .setNegativeButton(com.obnevio.lightnote.R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ");
                                    dialogInterface.dismiss();
                                    finishActivity();
                                }
                            })
                            .setCancelable(false)
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ");
                                        dialogInterface.dismiss();
                                        composer.switchContentLoadingState(5);
                                        return true;
                                    }
                                    return false;
                                }
                            })
                            .create();
                default:
                    break;
            }
        }
        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The find control binds to the new menu and reopens find mode when it was open.
        FindInNoteControl control = findInNoteControl;
        if (control != null) {
            control.bindMenu(menu);
            if (findingInNote) {
                findInNoteControl.startFromLastItem();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The restored flags are set before super.onCreateView. The skittle update is skipped;
        // updateEditSkittleAppearance would do nothing anyway while editSkittle is null.
        if (savedInstanceState != null) {
            setUserEditing(savedInstanceState.getBoolean("CE_USER_IS_EDITING", false), true, false);
            editMode = savedInstanceState.getBoolean("CE_IN_EDIT_MODE", false);
            findingInNote = savedInstanceState.getBoolean("SI_IS_FINDING_IN_NOTE", false);
        }
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findInNoteControl = new FindInNoteControl(savedInstanceState);
        // A tap keeps the bar shown, restarts its hide timer and dispatches the button id as the
        // same menu item.
        View.OnClickListener undoRedoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUndoRedoBar(true, true);
                dispatchMenuItemById(v.getId());
            }
        };
        // Pressing holds the bar visible with no auto-hide; release or cancel schedules the hide.
        // Returning false lets the click still fire.
        View.OnTouchListener undoRedoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_HOVER_ENTER:
                        showUndoRedoBar(true, false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        showUndoRedoBar(false, true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        if (mActivity.getIntent() != null) {
            launchedFromPadLandscape = mActivity.getIntent()
                    .getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false);
        }
        // The audio presenter drives the layout's player view.
        AudioPlayerUI audioPlayer = (AudioPlayerUI) view.findViewById(com.obnevio.lightnote.R.id.audio_player);
        audioPresenter = new com.evernote.audio.AudioPlayer(audioPlayer, true);
        undoRedoContainer = view.findViewById(com.obnevio.lightnote.R.id.undo_redo_container);
        undoButton = undoRedoContainer.findViewById(com.obnevio.lightnote.R.id.undo_btn);
        undoButton.setOnClickListener(undoRedoClickListener);
        undoButton.setOnTouchListener(undoRedoTouchListener);
        redoButton = undoRedoContainer.findViewById(com.obnevio.lightnote.R.id.redo_btn);
        redoButton.setOnClickListener(undoRedoClickListener);
        redoButton.setOnTouchListener(undoRedoTouchListener);
        rteToastStub = (ViewStub) view.findViewById(com.obnevio.lightnote.R.id.rte_toast);
        getTitleEdit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateEditSkittleAppearance();
            }
        });
        setupKeyListeners();
        warmUpDefaultAccount();
        return view;
    }

    @Override
    public void onDestroy() {
        app.network.timeout.ErrorLogger.getInstance().cancelTag(summary.SummaryGenerator.INSTANCE);
        unregisterConnectivityReceiver();
        super.onDestroy();
        bus.RxBus.getDefault().unregister(this);
        com.evernote.audio.AudioPlayer presenter = this.audioPresenter;
        if (presenter != null) {
            presenter.release();
        }
        screenshot.longshot.LongScreenshot task = longImagePreviewTask;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * A pending toolbar hide or auto-save does not run after pause; the editor notes whether the
     * keyboard comes back on resume.
     */
    @Override
    public void onPause() {
        cancelHideToolbar();
        cancelAutoSave();
        Rb();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The composer resumes after a permission dialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (composer != null) {
            composer.onResume();
        }
    }

    @Override
    public void onResume() {
        // Co-edited notes are tracked as viewed; the overflow button is rewired, the toolbar
        // refreshed and set to hide after 2000 ms. A postponed reload runs as a refresh request,
        // which still skips a dirty note.
        super.onResume();
        if (isCoEditing()) {
            trackRteEvent("note_view");
        }
        captureOverflowButton();
        refreshToolbar();
        scheduleHideToolbar(2000L);
        if (reloadOnResume) {
            LOG.debug("onResume(): mReloadOnResume = true");
            reloadOnResume = false;
            requestRefresh("onResume(): postponed note refresh");
        }
        onFragmentShown();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys read back in onCreateView; the find control saves its own state.
        outState.putBoolean("CE_USER_IS_EDITING", userEditing);
        outState.putBoolean("CE_IN_EDIT_MODE", editMode);
        outState.putBoolean("SI_IS_FINDING_IN_NOTE", findingInNote);
        FindInNoteControl control = findInNoteControl;
        if (control != null) {
            control.saveState(outState);
        }
    }

    /**
     * Scrolling toggles the skittle only when the keyboard is hidden and isEditable() holds. f is called
     * only if the wanted state differs from editSkittle.isSlidOut(). The tracker is reset after each
     * change, so the next toggle needs a fresh scroll.
     */
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        // Example: view mode, not a new note, keyboard hidden and an editable note; the tracker
        // reports true while the skittle is in, so it slides out and the tracker restarts.
        OptionalValue<Boolean> maybeChange = scrollTracker.onScroll(top, oldTop);
        if (maybeChange.isPresent()) {
            if ((mActivity == null || !mActivity.isSoftKeyboardVisible()) && isEditable()) {
                if ((isUserEditing() || isNewNote || maybeChange.get().booleanValue()) != editSkittle.isSlidOut()) {
                    // findingInNote keeps it out but is not part of the comparison above.
                    editSkittle.setSlidOut(isUserEditing() || isNewNote || maybeChange.get().booleanValue() || findingInNote);
                    scrollTracker.reset();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts transparent; the alpha is not raised in this class.
        if (fadeInOnCreate) {
            view.setAlpha(0.0F);
        }
    }

    public Map<TrackingParam, String> getTrackingParams() {
        // A new map per call, holding the note id.
        return new HashMap<TrackingParam, String>() {
            {
                put(TrackingParam.NOTE_ID, getGuid());
            }
        };
    }

    /**
     * isDirty() decides between lock dialog 3428 and 3378.
     */
    protected void handleAlreadyLocked() {
        new Thread() {
            @Override
            public void run() {
                if (isDirty()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog");
                    betterShowDialog(3428);
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog");
                    betterShowDialog(3378);
                }
            }
        }.start();
    }

    /**
     * Focus is requested only once the composer reports it is editable.
     */
    public void enableEditing() {
        composer.setEditable(true, new RichTextComposerCe.OnEditableSetListener() {
            @Override
            public void onEditableSet() {
                CeNoteFragment.this.composer.requestRTCFocus();
            }
        });
    }

    /**
     * Published notes use the published icon; otherwise the send icon is tinted gray in the trash
     * and green elsewhere.
     */
    protected Drawable getSendIcon() {
        if (published) {
            return getResources().getDrawable(com.obnevio.lightnote.R.drawable.redesign_vd_note_send_published, null);
        }
        Drawable drawable = DrawableCompat.wrap(appContext.getResources()
                .getDrawable(com.obnevio.lightnote.R.drawable.redesign_vd_note_send, null));
        DrawableCompat.setTint(drawable, isDeletedNote()
                ? appContext.getResources().getColor(com.obnevio.lightnote.R.color.icon_color_gray)
                : appContext.getResources().getColor(com.obnevio.lightnote.R.color.icon_color_green));
        return drawable;
    }

    protected void setEditState(boolean isUserEditing) {
        setUserEditing(isUserEditing, false, false);
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        // The toolbar casts a shadow only in find mode; expanding or collapsing find refreshes it.
        return findingInNote;
    }

    /**
     * With CHECK showing on a note that may be edited, the tap confirms and is consumed: saveClicked set, keyboard
     * hidden, the note saved, and an editing note returned to view mode. Otherwise skipViewMode is set and false
     * lets the parent handle the tap (back, which saves only an editable note).
     */
    protected boolean handleCustomSave() {
        LOG.debug("handleCustomSave()");
        if (getMenuIconState() == MaterialMenuDrawable.IconState.CHECK && isEditable()) {
            // The hook runs before the save; saveClicked then makes later changes save at once.
            onSaveClicked();
            saveClicked = true;
            LOG.debug("handleCustomSave(): hideKeyboard");
            ActivityHelper.hideKeyboard(mActivity);
            if (getTitleEdit().hasFocus()) {
                getTitleEdit().clearFocus();
            }
            startSave(false);
            if (isUserEditing()) {
                LOG.debug("handleCustomSave(): Setting note back to view mode");
                if (composer.isUno()) {
                    composer.requestEditable(false);
                } else {
                    composer.clearEditorFocus();
                }
                editMode = false;
                setEditState(false);
            }
            return true;
        }
        skipViewMode = true;
        return false;
    }

    /**
     * Snapshot of every toolbar item for the overflow screen. overflowItemIds is rebuilt from the
     * items marked visible, which showUndoRedoButtons reads.
     */
    @NonNull
    ArrayList<RightDrawerCeMenuActivity.MenuItemState> buildMenuItemStates() {
        List<MenuItem> menuItems = ToolbarUtils.getMenuItems(mToolbar.getMenu());
        ArrayList<RightDrawerCeMenuActivity.MenuItemState> states = new ArrayList<>(menuItems.size());
        overflowItemIds.clear();
        for (MenuItem menuItem : menuItems) {
            RightDrawerCeMenuActivity.MenuItemState state = new RightDrawerCeMenuActivity.MenuItemState(menuItem);
            switch (menuItem.getItemId()) {
                case com.obnevio.lightnote.R.id.context:
                case com.obnevio.lightnote.R.id.convert_note_to_pdf:
                case com.obnevio.lightnote.R.id.export_res:
                case com.obnevio.lightnote.R.id.goto_note_version_list:
                case com.obnevio.lightnote.R.id.note_stats:
                    // These items are disabled in the trash.
                    state.enabled = menuItem.isEnabled() && !isDeletedNote();
                    break;
                case com.obnevio.lightnote.R.id.create_shortcut:
                case com.obnevio.lightnote.R.id.remove_shortcut:
                    state.labelOverride = menuItem.getTitle().toString();
                    state.enabled = menuItem.isEnabled();
                    state.visible = menuItem.isVisible();
                    break;
                case com.obnevio.lightnote.R.id.create_template:
                    // create_template falls through and gets the same label once more.
                    state.labelOverride = menuItem.getTitle().toString();
                    // falls through
                case com.obnevio.lightnote.R.id.create_summary:
                    state.labelOverride = menuItem.getTitle().toString();
                    state.enabled = menuItem.isEnabled();
                    state.visible = menuItem.isVisible();
                    break;
                case com.obnevio.lightnote.R.id.fit_to_screen:
                    state.labelOverride = menuItem.getTitle().toString();
                    break;
                case com.obnevio.lightnote.R.id.note_view_work_chat:
                    // Inverted: work chat is listed in the overflow when the toolbar hides it but
                    // it is enabled and the note is not in the trash.
                    state.visible = !menuItem.isVisible() && menuItem.isEnabled() && !isDeletedNote();
                    break;
                case com.obnevio.lightnote.R.id.redo_btn:
                case com.obnevio.lightnote.R.id.undo_btn:
                    // Undo and redo are listed only when the note is editable.
                    state.visible = isNoteEditable();
                    break;
                default:
                    break;
            }
            states.add(state);
            if (state.visible) {
                overflowItemIds.add(menuItem.getItemId());
            }
        }
        return states;
    }

    @Override
    public boolean handleLibraryAttachment(@Nullable Uri uri, @Nullable String type) {
        // Any attachment being edited in composer is released before the parent handles the new
        // one.
        composer.clearAttachmentEditRef();
        return super.handleLibraryAttachment(uri, type);
    }

    /**
     * Decrypted content goes through forUnoEditor() or forOlderEditor() depending on composer.isUno().
     */
    @Override
    protected void saveEncryptedText(String decryptedContent) throws Exception {
        if (composer.isUno()) {
            composer.applyTextWhenReady(noteContentConverter.forUnoEditor(decryptedContent));
        } else {
            composer.applyTextWhenReady(noteContentConverter.forOlderEditor(decryptedContent));
        }
    }

    /** Drops from other apps (the split screen's drag and drop) came with Android 7. */
    @Override
    protected boolean supportsDragAndDrop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    protected boolean handleDragAndDropUri(String type, String label, Uri uri) {
        LOG.debug("handleDragAndDropUri():: attempting to attach " + uri);
        // A uri-list entry takes its type from the content resolver; example: a content uri of a
        // PNG resolves to image/png. Other types are used as given.
        String mimeType = "text/uri-list".equals(type) ? mActivity.getContentResolver().getType(uri) : type;
        boolean dropAccepted;
        // handleLibraryAttachment, overridden above, decides acceptance; an accepted uri is
        // attached with its label and an unknown size of -1.
        if (handleLibraryAttachment(uri, mimeType)) {
            addUriAttachment(uri, 0, label, mimeType, -1L, null);
            dropAccepted = true;
            LOG.debug("mDragListener.onDropEvent():: attach success.");
        } else {
            dropAccepted = false;
        }
        return dropAccepted;
    }

    public void setRichTextReady(boolean ready) {
        // Repeated values are ignored.
        if (richTextReady == ready) {
            return;
        }
        richTextReady = ready;
    }

    protected boolean isLongImagePreviewRunning() {
        screenshot.longshot.LongScreenshot task = longImagePreviewTask;
        return task != null && task.isRunning();
    }

    public void handleImmediateSave() {
        LOG.debug("handleImmediateSave()");
        saveNote(false, true, null);
    }

    public void onTextSizeOverLimit() {
        // The flag stays set; refreshing the editor state then makes the note read-only.
        textSizeOverLimit = true;
        updateEditorState();
    }

    /**
     * Sync broadcasts are handled only while attached, not exited and with getNoteList() set. Otherwise the
     * method returns false without calling the parent.
     */
    @Override
    public boolean handleSyncEvent(Context context, Intent intent) {
        LOG.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());
        if (isAttachedToActivity() && !mbIsExited && getNoteList() != null) {
            String action = intent.getAction();
            // Chunk broadcasts refresh the note when their notebook matches: both guids null
            // (personal) or equal. Example: a note in linked notebook X refreshes on a chunk for X
            // and ignores one for Y. A paused fragment defers the refresh to onResume.
            if ("com.obnevio.action.CHUNK_DONE".equals(action) && !isNewNote) {
                String nbGuid = linkedNotebookGuid;
                String linkedNBGuid = intent.getExtras().getString("linked_notebook_guid");
                LOG.debug("handleSyncEvent(): Chunk Done: " + nbGuid + " / " + linkedNBGuid);
                if (nbGuid == null && linkedNBGuid == null || nbGuid != null && nbGuid.equals(linkedNBGuid)) {
                    if (isResumed()) {
                        refreshNoteAsync("Action Chunk Done containing this notebook, so update", true);
                    } else {
                        reloadOnResume = true;
                    }
                    LOG.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update");
                } else {
                    LOG.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update");
                }
            }
            String guid = intent.getStringExtra("guid");
            if ("com.obnevio.action.SAVE_NOTE_DONE".equals(action)) {
                // Type 3 saves and a fragment without a guid end the handling with false, skipping
                // the parent.
                if (3 == intent.getIntExtra("note_type", 0) || getGuid() == null) {
                    return false;
                }
                if (noteLinkOpened && (TextUtils.equals(guid, getGuid()) || getGuid().equals(intent.getStringExtra("old_guid")))) {
                    LOG.debug("Note " + getGuid() + " was saved after opening a noteLink");
                    reloadOnResume = true;
                }
                // A save of this note while the activity was stopped reloads on resume.
                if (!mActivity.isActivityStarted() && TextUtils.equals(guid, getGuid())) {
                    LOG.debug("Note " + getGuid() + " was saved outside (e.g.in widget), while activity was in pause");
                    reloadOnResume = true;
                }
            } else if ("com.obnevio.action.NOTE_UPLOADED".equals(action)) {
                String uploadedGuid = intent.getStringExtra("guid");
                String oldGuid = intent.getStringExtra("old_guid");
                String notebookGuid = intent.getStringExtra("notebook_guid");
                // After an upload, notebookGuid takes the broadcast notebook guid, and a pending
                // save-and-sync continues with u5.
                handleBgSyncFinished(oldGuid, uploadedGuid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object ignored) throws Exception {
                        if (CeNoteFragment.this.isAttachedToActivity()) {
                            CeNoteFragment.this.refreshAfterSave();
                        }
                        CeNoteFragment.this.notebookGuid = notebookGuid;
                        if (saveAndSyncPending) {
                            saveAndSyncPending = false;
                            LOG.debug("!!!!! CeNoteFragment ACTION_NOTE_UPLOADED");
                            CeNoteFragment.this.shareNoteWithAttachments();
                        }
                    }
                });
            } else if (TextUtils.equals(guid, getGuid())) {
                // Other actions for this note: reminder and internal updates always refresh,
                // content done refreshes on a new usn.
                switch (action) {
                    case "com.obnevio.action.REMINDER_UPDATED":
                        requestRefresh(action);
                        break;
                    case "com.obnevio.action.NOTE_UPDATED_INTERNAL":
                        if (TextUtils.equals(guid, getGuid())) {
                            requestRefresh(action);
                        }
                        break;
                    case "com.obnevio.action.CONTENT_DONE":
                        // Content-done causes a refresh only when the broadcast usn differs from
                        // getNoteList().getUsn(0).
                        if (TextUtils.equals(guid, getGuid()) && intent.getIntExtra("usn", 0) != getNoteList().getUsn(0)) {
                            requestRefresh(action);
                        }
                        break;
                    default:
                        break;
                }
            } else if ("com.obnevio.action.SYNC_ERROR".equals(action) && saveAndSyncPending) {
                // A sync error ends a pending save-and-sync with a toast.
                saveAndSyncPending = false;
                LOG.debug("!!!!! CeNoteFragment ACTION_SYNC_ERROR");
                ToastUtils.showToastWithDuration(com.obnevio.lightnote.R.string.save_notebook_failed, Toast.LENGTH_LONG);
            }
            // The parent sees every event that got this far.
            return super.handleSyncEvent(context, intent);
        }
        return false;
    }

    protected void yb() {
        updateEditSkittleAppearance();
    }

    public String readEnml() throws IOException {
        try (java.io.Reader reader = draft.openEnmlReader(false)) {
            return FileUtils.readAll(reader).toString();
        }
    }

    protected void showConvertProgress() {
        // Built once and not cancelable; later calls only show it again.
        if (convertProgressDialog == null) {
            convertProgressDialog = new ProgressDialog(mActivity);
            convertProgressDialog.setIndeterminate(true);
            convertProgressDialog.setCancelable(false);
            convertProgressDialog.setCanceledOnTouchOutside(false);
            convertProgressDialog.setMessage(appContext.getString(com.obnevio.lightnote.R.string.rte_converting));
        }
        convertProgressDialog.show();
    }

    private void sharePdf(String shareTitle, File pdfFile) throws Exception {
    }

    protected boolean needsSaveBeforeShare() {
        return false;
    }

    public boolean isCustomModeEnabled() {
        return false;
    }

    protected boolean Qa(int type) {
        // True for types 1 and 2 only.
        return type == 2 || type == 1;
    }

    protected boolean U9() {
        return false;
    }

    @Override
    protected int getMenuResId() {
        return com.obnevio.lightnote.R.menu.note_editor_ce;
    }

    protected void Y4() {
    }

    public void refreshCustomMode() {
    }

    protected boolean isAudioEnabled() {
        return true;
    }

    @Override
    protected String getFragmentName() {
        return "CeNoteFragment";
    }

    @Override
    protected DraftInterface createDraftInterface() {
        return new DraftContentChangeCheck(this);
    }

    @Override
    protected AttachmentListener createAttachmentListener() {
        // Attachment taps go to AttachmentHandler.
        return new AttachmentHandler(this);
    }

    /** A tablet or pad in landscape, where the main screen shows the note beside the list. */
    private boolean isPadLandscape() {
        return DeviceUtils.isTablet() && com.evernote.util.ActivityHelper.isLandscape(mActivity);
    }

    // Hooks of the editor page that the mind map fragment overrides.

    /** The composer has set the note's content: rich text is ready and the page gets what it loads beside it. */
    @Override
    public void onCleared() {
        setRichTextReady(true);
        loadContent();
    }

    @Override
    public void onRichTextFailed(String reason) {
        // Rich text is marked not ready and the load error shown.
        LOG.error("onRichTextFailed(): " + reason);
        setRichTextReady(false);
        showErrorMessage(com.obnevio.lightnote.R.string.note_load_error);
    }

    @Override
    public void onTextUpdated(String html) {
        // Page text updates take the same path as other content changes.
        onContentChanged();
    }

    /** What the page loads once the note's content is set; the rich-text page needs nothing more. */
    public void loadContent() {
    }

    /** The content class of the notes this editor writes; a plain note's is empty. */
    public content.ContentClasses getEditorType() {
        return content.ContentClasses.DEFAULT;
    }

    /** A new note gets the content class of this editor. */
    @Override
    public void createDraftObject(boolean newNote) throws Exception {
        super.createDraftObject(newNote);
        if (newNote && !getEditorType().isEmpty()) {
            draft.getMetaInfo().setContentClass(getEditorType());
        }
    }

    public boolean isMindMapMode() {
        return false;
    }

    /** Rich text unless the page shows a mind map (a mind map's outline is text too). */
    public boolean isRichTextMode() {
        return !isMindMapMode();
    }

    /** Whether the page takes the editor's active and focus commands (the uno pages do). */
    public boolean decoteVersionEnabled() {
        return composer != null && composer.isUno();
    }

    /** Sends the app's dark or light mode to the page. */
    public void switchDarkMode(boolean isDark) {
        if (composer != null) {
            composer.ceBridgeHolder.setDarkMode(isDark);
        }
    }

    /** A save is skipped while it would store nothing: an empty new note. */
    public boolean shouldSkipSave() {
        // isNoteEmpty below delegates here, so overriding this changes both.
        return super.isNoteEmpty();
    }

    @Override
    protected boolean isNoteEmpty() {
        return shouldSkipSave();
    }

    /** Runs the runnable after the editor's short delay, on the main thread or in the background. */
    public void runAfterDelay(Runnable runnable, boolean onMainThread) {
        BackgroundRunner.runAfterDelay(500L, onMainThread, runnable);
    }

    /** The tool bar of the page follows the fragment's toolbar; the rich-text page has none of its own. */
    public void updateToolBar() {
    }

    /** Hides the bar under the note that editing uses: the undo and redo buttons. */
    public void hideBottomBar() {
        if (undoRedoContainer != null) {
            undoRedoContainer.setVisibility(View.GONE);
        }
    }

    /** Each time the fragment is shown (resumed). */
    public void onFragmentShown() {
    }

    /** A new note is shown: editing starts. */
    public void onNewNoteShown() {
        startEditing(null, true);
    }

    /** A guide over the toolbar has closed: the toolbar hides again after its delay. */
    public void onGuideFinished() {
        scheduleHideToolbar(2000L);
    }

    /** The save button was tapped while it shows the check mark. */
    public void onSaveClicked() {
    }

    /**
     * Continuation that saveAndRunCallback runs once the lock request answers, whatever its
     * result.
     */
    public interface SaveCallback {
        void onSuccess();
    }

    /**
     * Runs on connectivity broadcasts while the fragment is added; the summary item is refreshed
     * on each.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!CeNoteFragment.this.isAdded()) {
                return;
            }
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                updateSummaryMenu();
                if (activeNetworkInfo != null) {
                    activeNetworkInfo.isAvailable();
                }
            }
        }
    }

    /**
     * Progress callback for showSavingThen; bind sets the action, the sync flag and the dialog
     * before the save starts. Success runs the action unless the sync is awaited, in which case
     * sync success runs it; onSaveCancelled also runs it. An aborted save closes the dialog and
     * defers to the parent, an aborted background sync only closes it, and markCancelled keeps the
     * action from running.
     */
    private class SaveProgressCallback extends SaveAndSyncCallback {
        private Runnable pendingAction;
        private boolean waitForSync;
        private ProgressDialog progressDialog;
        private boolean cancelled = false;

        public SaveProgressCallback() {
            // The guid is captured now; an upload can change the fragment's guid later.
            super(Evernote.getEvernoteApplicationContext(), CeNoteFragment.this.getGuid());
        }

        @Override
        public void onSaveAborted(SaveResult result) {
            LOG.debug("saveAndSync::onSaveAborted");
            dismissProgress();
            super.onSaveAborted(result);
        }

        @Override
        public void onSaveSucceeded() {
            LOG.debug("saveAndSync::onSaveFinished");
            if (!waitForSync) {
                finishAndRun();
            }
        }

        @Override
        public void onSaveCancelled() {
            LOG.debug("saveAndSync::onSaveSkipped");
            finishAndRun();
        }

        @Override
        public void onSyncSucceeded() {
            LOG.debug("saveAndSync::onSyncFinished");
            finishAndRun();
        }

        @Override
        public void onBgSyncAborted() {
            LOG.debug("saveAndSync::onBgSyncAborted");
            dismissProgress();
        }

        /** The note was uploaded: the fragment takes the guid the server gave it. */
        public void onNoteUploaded(Intent intent) {
            String uploadedGuid = intent.getStringExtra("guid");
            String oldGuid = intent.getStringExtra("old_guid");
            // Runs on TRUE or FALSE; an empty Maybe leaves the dialog open and the action pending.
            CeNoteFragment.this.handleBgSyncFinished(oldGuid, uploadedGuid).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object ignored) throws Exception {
                    if (CeNoteFragment.this.isAttachedToActivity()) {
                        CeNoteFragment.this.Zb(false);
                        CeNoteFragment.this.refreshAfterSave();
                    }
                    SaveProgressCallback.this.finishAndRun();
                }
            });
        }

        public void markCancelled() {
            cancelled = true;
        }

        protected void dismissProgress() {
            try {
                ProgressDialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Throwable t) {
                LOG.logError("Dismissing dialog", t);
            }
        }

        /**
         * The dialog always closes; the action runs only when not cancelled.
         */
        protected void finishAndRun() {
            dismissProgress();
            if (!cancelled) {
                Runnable action = pendingAction;
                if (action != null) {
                    action.run();
                }
            }
        }

        public void bind(Runnable action, boolean waitForSync, ProgressDialog dialog) {
            this.pendingAction = action;
            this.waitForSync = waitForSync;
            this.progressDialog = dialog;
        }
    }

    /**
     * Search box in the toolbar's search_in_note action view. It keeps query, match index and
     * match count across menu rebuilds and saved state, sends queries to composer and shows
     * composer's find results. Expanding or collapsing the item sets findingInNote, which the
     * skittle, title and toolbar shadow follow.
     */
    protected class FindInNoteControl implements TextWatcher, View.OnClickListener, MenuItem.OnActionExpandListener {
        protected Menu menu;
        protected MenuItem actionItem;
        protected TextView findCountView;
        protected EditText searchBox;
        protected View actionView;
        protected boolean pendingFocus;
        /**
         * Never null: empty when nothing is searched.
         */
        protected String searchText;
        /**
         * Zero-based; shown one higher.
         */
        protected int currentIndex;
        protected int totalMatches;
        protected com.evernote.note.composer.richtext.FindController.Listener findListener;

        /**
         * Registers as composer's find listener on construction, so composer must exist first. onCreateView
         * builds the control after super.onCreateView.
         */
        protected FindInNoteControl(Bundle state) {
            if (state != null) {
                searchText = state.getString("SI_FIND_IN_NOTE_SEARCH", "");
                currentIndex = state.getInt("SI_CURRENT_WORD_INDEX", 0);
                totalMatches = state.getInt("SI_TOTAL_MATCHING_TERMS", 0);
            } else {
                searchText = "";
                currentIndex = 0;
                totalMatches = 0;
            }
            findListener = new com.evernote.note.composer.richtext.FindController.Listener() {
                @Override
                public void onFindResultReceived(int position, int count, boolean isDone) {
                    FindInNoteControl.this.updateCount(position, count);
                }
            };
            composer.setFindListener(findListener);
        }

        /**
         * Remembers the menu and binds its search item; a menu without it is ignored. In find mode
         * every other item is hidden.
         */
        public void bindMenu(Menu myMenu) {
            menu = myMenu;
            MenuItem item = myMenu.findItem(com.obnevio.lightnote.R.id.search_in_note);
            if (item == null) {
                return;
            }
            bindItem(item);
            if (findingInNote) {
                showItem(myMenu, item);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String newSearch = s.toString();
            // An unchanged query triggers no new search.
            if (searchText.equals(newSearch)) {
                return;
            }
            search(newSearch);
        }

        protected void bindItem(MenuItem item) {
            // Rebinding the same item does nothing.
            if (actionItem == item) {
                return;
            }
            actionItem = item;
            actionView = item.getActionView();
            findCountView = (TextView) actionView.findViewById(com.obnevio.lightnote.R.id.find_count);
            int count = totalMatches;
            if (count > 0) {
                updateCount(currentIndex, count);
            }
            searchBox = (EditText) actionView.findViewById(com.obnevio.lightnote.R.id.note_search_text_box);
            // The watcher is off while the saved query is put back, so restoring does not search.
            searchBox.removeTextChangedListener(this);
            searchBox.setText(searchText);
            searchBox.addTextChangedListener(this);
            searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                    // The keyboard's next action moves to the next match.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        composer.findNext(true);
                        return true;
                    }
                    return false;
                }
            });
            // up comes from the appcompat resources, down and x from the app's.
            int[] buttonIds = {androidx.appcompat.R.id.up, com.obnevio.lightnote.R.id.down,
                    com.obnevio.lightnote.R.id.x};
            for (int i = 0; i < 3; i++) {
                int buttonId = buttonIds[i];
                actionView.findViewById(buttonId).setOnClickListener(this);
            }
            item.setOnActionExpandListener(this);
        }

        public void collapse() {
            MenuItem item = actionItem;
            if (item != null) {
                item.collapseActionView();
            }
        }

        public void saveState(Bundle outState) {
            outState.putString("SI_FIND_IN_NOTE_SEARCH", searchText);
            outState.putInt("SI_CURRENT_WORD_INDEX", currentIndex);
            outState.putInt("SI_TOTAL_MATCHING_TERMS", totalMatches);
        }

        protected void search(String text) {
            searchText = text;
            // An empty query clears the highlights and the count; any other asks composer to find.
            if (text.isEmpty()) {
                composer.clearFind();
                updateCount(0, 0);
            } else {
                composer.find(searchText);
            }
        }

        public void requestFocusOnExpand() {
            // Consumed by the next expand, which focuses the search box.
            pendingFocus = true;
        }

        protected void refreshTitle() {
            // Posted, so the title refresh runs after the current message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    CeNoteFragment.this.refreshToolbarTitle();
                }
            });
        }

        protected void showItem(Menu targetMenu, MenuItem item) {
            // Hides every menu item, then shows the search item again.
            ToolbarUtils.hideMenuItems(targetMenu);
            item.setVisible(true);
        }

        public void startFromLastItem() {
            MenuItem item = actionItem;
            if (item != null) {
                startFindMode(item);
            } else {
                LOG.warn("No last known find in note item, cannot start find in note");
            }
        }

        public void startWithFocus(MenuItem item) {
            requestFocusOnExpand();
            startFindMode(item);
        }

        protected void startFindMode(MenuItem item) {
            ActionLog.logEvent("Find in note mode started in CE");
            bindItem(item);
            // An expanded item is only rebound; otherwise expanding calls onMenuItemActionExpand
            // before the item is shown alone.
            if (item.isActionViewExpanded()) {
                return;
            }
            item.expandActionView();
            showItem(menu, item);
        }

        /**
         * Example: index 2 and count 5 show 3 / 5; index -1 or count 0 empty the label.
         */
        public void updateCount(int index, int count) {
            String text = searchText;
            // Without a query the count is forced to zero whatever composer reported. A negative index
            // or a zero count clears the label.
            if (text == null || text.isEmpty()) {
                index = 0;
                count = 0;
            }
            totalMatches = count;
            currentIndex = index;
            if (index >= 0 && count > 0) {
                findCountView.setText(currentIndex + 1 + " / " + totalMatches);
            } else {
                findCountView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // down searches forward and up backward, with the keyboard hidden first; x empties the
            // box, whose watcher then clears the find.
            if (id == com.obnevio.lightnote.R.id.down) {
                ActivityHelper.hideKeyboard(mActivity);
                composer.findNext(true);
            } else if (id == androidx.appcompat.R.id.up) {
                ActivityHelper.hideKeyboard(mActivity);
                composer.findNext(false);
            } else if (id == com.obnevio.lightnote.R.id.x) {
                searchBox.setText("");
                updateCount(0, 0);
            }
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse");
            // findingInNote drives the skittle, title and toolbar state, so it is cleared before those
            // refresh.
            findingInNote = false;
            composer.clearFind();
            refreshTitle();
            updateEditSkittleAppearance();
            ToolbarUtils.refreshToolbarShadow(mActivity, CeNoteFragment.this);
            ActivityHelper.hideKeyboard(mActivity);
            return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand");
            // Set first, as the skittle and shadow refresh read it.
            findingInNote = true;
            updateEditSkittleAppearance();
            ToolbarUtils.refreshToolbarShadow(mActivity, CeNoteFragment.this);
            // A kept query is searched again.
            if (!TextUtils.isEmpty(searchText)) {
                search(searchText);
            }
            if (pendingFocus) {
                // Focus waits until the search box is attached: the find controller is checked,
                // then 200 ms later the keyboard shows and the query is selected. The listener
                // removes itself on detach.
                searchBox.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        composer.checkFindController();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ActivityHelper.showKeyboard(mActivity, searchBox);
                                Selection.selectAll(searchBox.getText());
                            }
                        }, 200L);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        v.removeOnAttachStateChangeListener(this);
                    }
                });
                pendingFocus = false;
            }
            return true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Decides how a tapped attachment opens. The tap is kept as pendingAttachment first, and while
     * another attachment is in progress it is consumed without opening. Ink opens the ink editor,
     * inline-viewable types go through the three-argument viewAttachment, unencrypted documents
     * open directly, and the rest use the two-argument viewAttachment. Every tap is reported
     * handled.
     */
    static class AttachmentHandler extends NewNoteFragment<RichTextComposerCe>.AttachmentListener {
      final CeNoteFragment noteFragment;

      AttachmentHandler(CeNoteFragment noteFragment) {
        // Qualified super call: the listener is an inner class of the fragment, so its enclosing
        // instance is passed this way.
        noteFragment.super();
        this.noteFragment = noteFragment;
      }

      @Override
      public boolean onAttachmentClicked(Attachment attachment, boolean isInkNote) {
        noteFragment.pendingAttachment = attachment;
        if (noteFragment.attachmentInProgress) {
          return true;
        }

        if (TextUtils.equals(attachment.mMime, "application/vnd.evernote.ink")) {
          noteFragment.composer.editInk(attachment);
        } else if (MimeTypeUtil.isInlineViewable(attachment.mMime)) {
          noteFragment.viewAttachment(noteFragment.pendingAttachment, false, true);
        } else if (!attachment.isEncrypted() && MimeTypeUtil.isDocumentMime(null, noteFragment.pendingAttachment.mMime)) {
          noteFragment.openAttachment(noteFragment.pendingAttachment, false);
        } else {
          noteFragment.viewAttachment(noteFragment.pendingAttachment, false);
        }
        return true;
      }
    }

    /**
     * Falls back to the rich text editor's dirty state when the default check finds no change.
     */
    static class DraftContentChangeCheck extends NewNoteFragment<RichTextComposerCe>.DraftInterface {
      final CeNoteFragment noteFragment;

      DraftContentChangeCheck(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
      }

      @Override
      public boolean isContentChanged() {
        // The base check is tried first. The editor's dirty report is only read when that check
        // finds no change.
        if (super.isContentChanged()) {
          return true;
        }
        CeNoteFragment.LOG.debug("DraftInterface: isContentChanged : the editor's dirty report");
        return noteFragment.contentChanged;
      }
    }

    /**
     * The duplicate of the note that runs once the note is saved: into the picked notebook (guid),
     * linked or not (force), with its name (notebookGuid), space (linkedNotebookGuid) and space
     * notebook (title). The call goes through the fragment's handler.
     */
    static class DuplicateNoteHandler implements Runnable {
      final CeNoteFragment this$0;
      final String guid;
      final boolean force;
      final String notebookGuid;
      final String linkedNotebookGuid;
      final String title;

      DuplicateNoteHandler(CeNoteFragment fragment, String guid, boolean force, String notebookGuid,
                           String linkedNotebookGuid, String title) {
        this$0 = fragment;
        this.guid = guid;
        this.force = force;
        this.notebookGuid = notebookGuid;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.title = title;
      }

      @Override public void run() {
        this$0.mHandler.post(new LaunchRunnable(this));
      }
    }

    /**
     * Runs on mHandler and passes the handler's fields on to duplicateNoteToNotebook in order.
     */
    static class LaunchRunnable implements Runnable {
      final DuplicateNoteHandler this$0;

      LaunchRunnable(DuplicateNoteHandler handler) {
        this$0 = handler;
      }

      @Override public void run() {
        this$0.this$0.duplicateNoteToNotebook(this$0.guid, this$0.force, this$0.notebookGuid, this$0.linkedNotebookGuid, this$0.title);
      }
    }

    /**
     * Once composer has loaded, makes it editable, focuses the editor and 100 ms later starts
     * editing in edit mode; before loading it does nothing.
     */
    static class EditableRunnable implements Runnable {
      final String noteTitle;

      final String noteGuid;

      final CeNoteFragment noteFragment;

      EditableRunnable(CeNoteFragment noteFragment, String noteGuid, String title) {
        this.noteFragment = noteFragment;
        this.noteGuid = noteGuid;
        this.noteTitle = title;
      }

      @Override
      public void run() {
        if (noteFragment.composer.isContentLoaded()) {
          noteFragment.composer.setEditable(true, new EditableRunnable.EditableCallback(this));
        }
      }

        static class EditableCallback implements RichTextComposerCe.OnEditableSetListener {
          final EditableRunnable this$0;

          EditableCallback(EditableRunnable runnable) {
            this$0 = runnable;
          }

          @Override public void onEditableSet() {
            this$0.noteFragment.composer.focusEditor(true);
            this$0.noteFragment.composer.postDelayed(new EditableRunnable.EditableCallback.ReattachRunnable(this), 100);
          }

            static class ReattachRunnable implements Runnable {
              final EditableRunnable.EditableCallback this$1;

              ReattachRunnable(EditableRunnable.EditableCallback callback) {
                this$1 = callback;
              }

              @Override public void run() {
                this$1.this$0.noteFragment.startEditing(null, true);
              }
            }
        }
    }

    /**
     * Save callback for handleNoteLockTimeout. A successful save reloads the content, leaves edit
     * mode and releases the lock on mHandler. An abort for an empty or unchanged note leaves edit
     * mode and releases the lock without reloading; other abort statuses do nothing, and a null
     * result goes to the parent.
     */
    static class LockTimeoutCallback extends CeNoteFragment.SaveAndSyncCallback {
      final CeNoteFragment noteFragment;

      LockTimeoutCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
      }

      @Override
      public void onSaveAborted(SaveResult result) {
        CeNoteFragment.LOG.debug("lock:handleNoteLockTimeout::onSaveAborted");
        if (result != null) {
          // An empty or unchanged note needs no save; leave edit mode right away.
          if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE || result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
            noteFragment.exitEditMode();
            releaseNoteLock();
          }
        } else {
          super.onSaveAborted(result);
        }
      }

      @Override
      public void onSaveSucceeded() {
        noteFragment.mHandler.post(new LockTimeoutCallback.LockTimeoutRunnable(this));
      }

      /**
       * Acts only while the lock manager holds a lock for this note: the lock check is removed,
       * the lock removed, and an entry added again for the note with its notebook guids and null.
       */
      protected void releaseNoteLock() {
        if (noteFragment.getAccount().getNoteLockManager().hasLock(noteFragment.getNoteGuid())) {
          CeNoteFragment.LOG.debug("lock:note lock time out -- releasing the lock");
          noteFragment.mHandler.removeCallbacks(noteFragment.getLockCheckRunnable());

          noteFragment.getAccount().getNoteLockManager().removeLock(noteFragment.getNoteGuid());
          // The fragment is read as a SingleNoteFragment for the notebook guids.
          SingleNoteFragment fragment = noteFragment;
          noteFragment.getAccount().getNoteLockManager().addLock(noteFragment.getNoteGuid(), fragment.notebookGuid, fragment.linkedNotebookGuid, null);
        }
      }

        /**
         * Reloads the note content into the editor, leaves edit mode and releases the note lock.
         */
        static class LockTimeoutRunnable implements Runnable {
          final LockTimeoutCallback this$0;

          LockTimeoutRunnable(LockTimeoutCallback callback) {
            this$0 = callback;
          }

          @Override public void run() {
            try {
              CeNoteFragment.LOG.debug("lock:handleNoteLockTimeout(): setRichTextFromNote");
              CeNoteFragment fragment = this$0.noteFragment;
              // A failed reload is only logged; edit mode is still left and the lock released.
              fragment.setRichTextFromNote(null, false);
            } catch (IOException e) {
              CeNoteFragment.LOG.logError("lock:failed to exit edit mode", e);
            }
            this$0.noteFragment.exitEditMode();
            this$0.releaseNoteLock();
          }
        }
    }

    /**
     * Runs the given runnable when the save is aborted because the note is empty or unchanged.
     */
    static class LockTimeoutSaveCallback extends SaveProgressCallback {
      final Runnable onComplete;

      final CeNoteFragment noteFragment;

      LockTimeoutSaveCallback(CeNoteFragment this$0, Runnable onComplete) {
        this$0.super();
        this.noteFragment = this$0;
        this.onComplete = onComplete;
      }

      @Override
      public void onSaveAborted(SaveResult result) {
        CeNoteFragment.LOG.debug("lock:handleNoteLockTimeout::onSaveAborted");
        if (result != null) {
          if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE || result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
            // The pending save is cleared before the action runs; other abort statuses run
            // nothing.
            clearPendingSave();
            onComplete.run();
          }
        } else {
          super.onSaveAborted(result);
        }
      }
    }

    /**
     * Closes the note once saving has finished, was cancelled or was not needed.
     */
    static class SaveExitCallback extends CeNoteFragment.SaveAndSyncCallback {
      final CeNoteFragment noteFragment;

      SaveExitCallback(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
      }

      @Override
      public void onSaveAborted(SaveResult result) {
        // Null or unchanged exits as after a save; an empty note closes the activity; other
        // statuses go to the parent.
        if (result == null || result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
          noteFragment.exitAfterSave();
        } else if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE) {
          noteFragment.finishActivity();
        } else {
          super.onSaveAborted(result);
        }
      }

      @Override
      public void onSaveSucceeded() {
        noteFragment.exitAfterSave();
      }

      @Override
      public void onSaveCancelled() {
        noteFragment.exitAfterSave();
      }
    }

    /**
     * Background task that starts a save unless one is already running, then runs the given runnable.
     */
    static class SaveTask extends NewNoteFragment<RichTextComposerCe>.BackgroundTask {
      final Runnable onComplete;

      final CeNoteFragment noteFragment;

      SaveTask(CeNoteFragment noteFragment, Runnable onComplete) {
        noteFragment.super();
        this.noteFragment = noteFragment;
        this.onComplete = onComplete;
      }

      @Override
      protected void onTaskFinished() {
        if (onComplete != null) {
          onComplete.run();
        }
      }

      @Override
      public Boolean doInBackground() throws Exception {
        // Marks a note link as opened, so a later save broadcast for this note reloads on resume.
        noteFragment.noteLinkOpened = true;
        // Checked and started under saveLock, so two tasks cannot both start a save.
        synchronized (noteFragment.saveLock) {
          // Only start a save if no other save is running.
          if (noteFragment.saveTask == null) {
            noteFragment.startSave(false);
          }

        }
        return true;
      }
    }

    /**
     * Clears the pending save and runs the given runnable when the note is unchanged.
     */
    static class SaveUnchangedCallback extends SaveProgressCallback {
      final Runnable onComplete;

      final CeNoteFragment noteFragment;

      SaveUnchangedCallback(CeNoteFragment this$0, Runnable onComplete) {
        this$0.super();
        this.noteFragment = this$0;
        this.onComplete = onComplete;
      }

      @Override
      public void onSaveAborted(SaveResult result) {
        if (result != null && result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
          clearPendingSave();
          onComplete.run();
        } else {
          super.onSaveAborted(result);
        }
      }
    }

    /**
     * Save callback for sharing. An empty note clears the pending save and shows a toast, an
     * unchanged note goes on with the share, other abort statuses do nothing, and a null result
     * goes to the parent.
     */
    static class ShareSaveCallback extends SaveProgressCallback {
      final Runnable onComplete;

      final CeNoteFragment noteFragment;

      ShareSaveCallback(CeNoteFragment this$0, Runnable onComplete) {
        this$0.super();
        this.noteFragment = this$0;
        this.onComplete = onComplete;
      }

      @Override
      public void onSaveAborted(SaveResult result) {
        CeNoteFragment.LOG.debug("onNoteShareClicked::onSaveAborted");
        if (result != null) {
          if (result.status == SaveResult.Status.ERROR_EMPTY_NOTE) {
            clearPendingSave();
            ToastUtils.showToast(R.string.note_is_empty_share);
          } else if (result.status == SaveResult.Status.ERROR_NOTE_NOT_CHANGED) {
            onComplete.run();
          }
        } else {
          super.onSaveAborted(result);
        }
      }

      @Override
      public void onBgSyncAborted() {
        CeNoteFragment.LOG.debug("onNoteShareClicked::onBgSyncAborted");
        // An ongoing sync retries after it finishes; otherwise the parent handles the abort and a
        // toast asks to try again.
        if (com.evernote.client.SyncService.isSyncInProgress(noteFragment.getAccount())) {
          retryAfterSync();
        } else {
          super.onBgSyncAborted();
          ToastUtils.showToast(R.string.note_not_synced_try_again);
        }
      }
    }

    /** Before the tablet screen slides this editor away: its delayed toolbar hiding and auto-save stop, as on pause. */
    public void prepareForRemoval() {
        cancelHideToolbar();
        cancelAutoSave();
    }
}
