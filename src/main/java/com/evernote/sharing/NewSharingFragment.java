/*
 * Runs the share screen for a note or notebook. onCreate reads the attachment from the fragment
 * arguments, and createPresenter builds a PresenterHolder whose index 0 is the sharing presenter
 * (existing access, links, stop sharing) and whose index 1 is the message presenter (sending
 * invitations). The fragment is the view both presenters call back into. The header holds the
 * recipient field, message box, default-privilege spinner and lazily inflated link rows, and it
 * becomes row 0 of a RecyclerView; the middle rows list who has access and the last row is a c2t
 * layout. Dialogs are keyed by integer ids passed to betterShowDialog and built in buildDialog,
 * and presenterState carries a pending send confirmation from showSendConfirmation to the dialog
 * buttons.
 */
package com.evernote.sharing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.context.EvernoteBroadcasts;
import component.ComponentRegistry;
import app.log.AppLogger;
import app.message.OutboundAttachment;
import attachment.AttachmentType;
import app.message.OutboundMessage;
import app.note.ContactType;
import app.note.NotebookPrivilege;
import notestore.Invitation;
import notestore.MembershipInfo;
import notestore.SharePrivilege;
import app.presenter.BasePresenter;
import app.presenter.PresenterHolder;
import io.reactivex.Completable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.plugins.RxJavaPlugins;
import app.recipients.UserProfileSuggester;
import lifecycle.RxLifecycleHelper;

import errors.ErrorCode;
import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.MessageSyncService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.messaging.BlockedContact;
import com.evernote.messaging.ContactNameFormatter;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.messaging.MessagingDataSource;
import com.evernote.messaging.RecipientEvent;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.ui.NewShareRecipientField;
import com.evernote.messaging.ui.RecipientField;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramHelper;
import com.evernote.thirtyinch.TiEvernoteFragment;
import com.evernote.ui.EmailActivityResult;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.InterceptableLinearLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.notebook.NotebookPublishedActivity;
import com.evernote.ui.notebook.SharedNotebookSession;
import com.evernote.util.ActivityHelper;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.ObjectUtil;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ValueHolder;
import com.obnevio.c2t.C2tUtilsKt;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.internal.observers.CallbackCompletableObserver;
import io.reactivex.internal.operators.observable.ObservableFromIterable;

/**
 * Implements the view interfaces for both presenters and the recipient field's callback interface.
 * Every presenter lookup casts getPresenter() to PresenterHolder and indexes it, so it depends on
 * the order fixed in createPresenter.
 */
public class NewSharingFragment extends TiEvernoteFragment implements SharingView, MessageSendView, RecipientField.ActivityInterface {

    /**
     * Also passed to the sharing presenters built in createPresenter, so their messages are logged
     * under this class.
     */
    protected static final AppLogger LOG = AppLogger.forClass(NewSharingFragment.class);

    private RecyclerView recyclerView;
    private NewShareRecipientField recipientField;
    private PluralFormatter pluralsFormatter;

    /**
     * Inflated on the first updatePublicLinkState call; the inflated row is kept in
     * publicLinkView.
     */
    protected ViewStub publicLinkStub;
    /**
     * Inflated on the first showPrivateLinkPermissions call; the inflated row is kept in
     * privateLinkView.
     */
    private ViewStub privateLinkStub;

    private EditText messageInput;
    private TextView shareWithinEvernoteText;
    private View recipientArea;
    private TextView noSharePermissionsDetails;

    private WeChatMiniProgramHelper wechatMiniProgramHelper;
    private String title;
    /**
     * Notebook of a shared note; set only for NOTE attachments. onCreateView uses a non-empty
     * value to pick the note page event, and openMessageComposer sends it as a notebook
     * attachment.
     */
    private String noteNotebookGuid;
    private String attachmentTitle;
    private String attachmentGuid;
    private String notebookTitle;
    /**
     * For notes, equals noteNotebookGuid only when the notebook is linked and otherwise stays
     * null. For notebooks, it comes from the linked-notebook argument. It is passed to both
     * presenters and to the published-notebook screen.
     */
    private String notebookGuidForLink;
    /**
     * Defaults to an empty string and is used only when the mini-program helper is created in
     * finishActivity.
     */
    private String storeUrl;
    private AttachmentType attachmentType;
    /**
     * Taken from the FRAGMENT_ID argument; prepareOptionsMenu hides the share_to_qqzone item when
     * it equals 2100.
     */
    private int fragmentId;
    private boolean isLinked;
    private boolean isBusiness;
    private StretchScrollView scrollView;
    private InterceptableLinearLayout headerLayout;

    /**
     * Created together with the fragment so that showPeopleWithAccess always has an adapter to
     * fill, whether or not onCreateView has attached it to the list yet.
     */
    private MyRecyclerViewAdapter recyclerAdapter = new MyRecyclerViewAdapter(null);

    private View rootView;
    private Spinner permissionsSpinner;
    /**
     * The spinner's original popup background, captured once in onCreateView. Each touch wraps
     * this original drawable in a new InsetDrawable, so the insets never stack.
     */
    private Drawable permissionsPopupBackground;
    /**
     * Shared by the header spinner and every row spinner; it recomputes the popup inset just
     * before the dropdown opens.
     */
    private View.OnTouchListener permissionsTouchListener;

    private TextView privateLinkPermissionsText;
    private View privateLinkView;
    private View publicLinkTextView;
    private ViewGroup publicLinkView;
    /**
     * The image level encodes the public link state: 1 when a link exists, 0 when none does.
     * updatePublicLinkText and the link settings dialog read the level back.
     */
    ImageView publicLinkIcon;
    TextView publicLinkActionText;
    private TextView publicLinkEnabledText;
    private TextView publicLinkPermissionsText;
    /**
     * Kept in a field so setDefaultPrivilege can detach it and reattach it around a programmatic
     * selection.
     */
    private AdapterView.OnItemSelectedListener permissionsItemSelectedListener;

    /**
     * The last send confirmation received by showSendConfirmation. buildDialog reads it for
     * message text, and the dialog buttons pass it back to confirmSend.
     */
    private AlipayCheckListener.SendConfirmation presenterState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched first because the external-users dialog uses it and the note presenter built in
        // createPresenter takes it as an argument.
        pluralsFormatter = ComponentRegistry.INSTANCE.get(this, PluralFormatterProvider.class).getPluralFormatter();

        Bundle args = getArguments();
        // The default of -1 marks a missing type argument. The switch below is then skipped and
        // attachmentType stays null.
        int intAttachmentType = args.getInt("ExtraAttachmentType", -1);
        fragmentId = args.getInt("FRAGMENT_ID");

        String actionLogId = null;
        notebookGuidForLink = null;

        // A missing NOTE_STOREURL argument gives an empty string.
        storeUrl = args.getString("NOTE_STOREURL","");

        if(intAttachmentType >=0) {
            attachmentType = AttachmentType.findByValue(intAttachmentType);
            switch (attachmentType) {
                case NOTE:
                    // A note share keeps the note GUID as the attachment and remembers its
                    // notebook. The link GUID is set to that notebook only when the notebook is
                    // linked.
                    title = ((EvernoteFragmentActivity) mActivity).getString(R.string.share_note_actionbar);
                    attachmentGuid = args.getString("ExtraAttachmentGuid");
                    noteNotebookGuid = args.getString("EXTRA_NOTEBOOK_GUID");
                    notebookTitle = args.getString("ExtraNotebookTitle");
                    isLinked = args.getBoolean("EXTRA_IS_LINKED",false);
                    if (isLinked){
                        notebookGuidForLink = noteNotebookGuid;
                    }
                    isBusiness = args.getBoolean("EXTRA_IS_BUSINESS", false);
                    actionLogId = "note";
                    break;
                case NOTEBOOK:
                    // A notebook share leaves noteNotebookGuid null. That is how onCreateView
                    // later tells the notebook page apart from the note page.
                    title = ((EvernoteFragmentActivity) mActivity).getString(R.string.share_notebook_actionbar);
                    isLinked = args.getBoolean("EXTRA_IS_LINKED", false);
                    notebookGuidForLink = args.getString("ExtraAttachmentLinkedNBGuid");
                    // A linked notebook is addressed by its linked-notebook GUID; any other
                    // notebook uses the plain attachment GUID.
                    attachmentGuid = isLinked ? notebookGuidForLink : args.getString("ExtraAttachmentGuid");
                    actionLogId = "notebook";
                    break;
                default:
                    // Any other attachment type logs an error and starts finishing, but setup
                    // still continues below.
                    LOG.error("onCreate(): incorrect attachment type. finishing activity", null);
                    finishActivity();
                    break;
            }
        }

        // The analytics event fires only on first creation. A restored fragment has a saved state
        // and skips it, and so does a missing type.
        if (actionLogId != null && savedInstanceState == null) {
            AnalyticsTracker.trackEvent("sharing", "load_share_screen", actionLogId);
        }

        // Read for every attachment type, including a missing one, so these three fields are
        // always filled from the arguments.
        attachmentTitle = args.getString("ExtraAttachmentTitle");
        isLinked = args.getBoolean("EXTRA_IS_LINKED",false);
        isBusiness = args.getBoolean("EXTRA_IS_BUSINESS", false);

        // When offline, a toast is shown and the activity starts finishing, but onCreate still
        // runs through to super.onCreate below.
        if (NetworkUtils.isOffline(mActivity)) {
            ToastUtils.showToast(R.string.new_sharing_offline_error);
            finishActivity();
        }

        // Called last, so every field that createPresenter reads (type, GUIDs, flags, formatter)
        // is already set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showToast(@StringRes int errorId) {
        ToastUtils.showToast(errorId);
    }

    @Override
    public void showSnackbarMessage(@StringRes int errorId) {
        SnackbarUtils.show(errorId);
    }

    @Override
    public void composeEmail(String title, String body, boolean saveAsDraft, String mimeType) {
        // Builds the email intent with attachmentTitle as the subject. Request code 235 sends the
        // result back to onActivityResult, which shows the outcome as a snackbar; the extra asks
        // the email screen not to show its own toast.
        Intent intent = getAccount().getShareHelper().createEmailIntent(
                mActivity,
                attachmentTitle,
                body,
                saveAsDraft,
                mimeType
        );

        intent.putExtra("EXTRA_SHOW_RESULT_TOAST", false);
        startActivityForResult(intent, 235);

    }

    @Override
    public void onAdminStatusChanged(boolean isAdmin) {
    }

    @Override
    public void onRecipientEvent(final RecipientEvent receipientEvent) {
    }

    @Override
    public void onRecipientsCleared() {
        // A change in recipients re-runs prepareOptionsMenu, so the share item is enabled only
        // while the field holds recipients.
        refreshOptionsMenu();
    }

    @Override
    public void onRecipientRemoved(RecipientItem recipient) {
        refreshOptionsMenu();
    }

    @Override
    public void showEmailResult(boolean isFailure) {
        // Falls back to the activity's content view when the fragment view has not been built yet;
        // the view is null when neither exists.
        View view = rootView != null ? rootView : (mActivity != null ? mActivity.findViewById(android.R.id.content) : null);
        SnackbarUtils.showInView(view, isFailure ? R.string.email_failed : R.string.email_success, 0);
    }

    @Override
    public void showError(Exception e) {
        // Every exception is shown through the generic error dialog 5478.
        betterShowDialog(5478);
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
    }

    @Override
    public boolean isViewAttached() {
        // Presenters check this before touching views.
        return isAttachedToActivity();
    }

    @Override
    public void showErrorMessage(String error) {
        SnackbarUtils.showMessage(null, error, null, null, 0);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the superclass has handled back.
        ActivityHelper.hideKeyboard(mActivity);
    }

    @Override
    public void finishActivity() {
        // The helper is created once and reused. Its share text comes from presenter 0 when a
        // presenter holder with presenters exists, and is empty otherwise, so this path also works
        // when called from onCreate.
        if (wechatMiniProgramHelper == null) {
            String shareText = getPresenter() != null && !((PresenterHolder) getPresenter()).getPresenters().isEmpty()
                    ? ((NewSharingPresenter) ((PresenterHolder) getPresenter()).getPresenters().get(0)).getShareText() : "";
            wechatMiniProgramHelper = new WeChatMiniProgramHelper(getContext(), shareText, isBusiness, storeUrl);
        }
        // The helper is started before the host activity finishes.
        wechatMiniProgramHelper.start();

        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).finish();
        }
    }

    @Override
    public void onRecipientFieldFocused() {
    }

    @Override
    public void showServiceError(ErrorCode errorType) {
        // The error broadcast is skipped when the fragment has no activity.
        if (mActivity != null) {
            EvernoteBroadcasts.sendErrorBroadcast(mActivity, NetworkUtils.getErrorMessage(errorType));
        }
    }

    @Override
    public void hideProgressDialog() {
        // 5477 is the progress dialog built in buildDialog.
        betterRemoveDialog(5477);
    }

    @Override
    public void showOperationFailed() {
        ToastUtils.showToast(R.string.operation_failed);
    }

    @Override
    public void showProgressDialog() {
        // Records which code opened the progress dialog, from a five-frame caller trace, before
        // showing it.
        LOG.debug("showShareUpdateProgressDialog(): " + ErrorReporter.getCallerTrace(5), null);
        betterShowDialog(5477);
    }

    /**
     * Request code 849 makes onActivityResult refresh the sharing presenter when the
     * published-notebook screen returns.
     */
    static void openPublishedNotebook(NewSharingFragment fragment) {
        Intent intent = new Intent();
        intent.setClass(fragment.mActivity, NotebookPublishedActivity.class);
        intent.putExtra("EXTRA_NOTEBOOK_GUID", fragment.notebookGuidForLink);
        intent.putExtra("EXTRA_IS_LINKED", fragment.isLinked);
        fragment.startActivityForResult(intent, 849);
    }

    /**
     * Opens the message composer for the note's notebook (noteNotebookGuid) as a read-only
     * notebook attachment. The title is the notebook's title or, if that is null, the generic
     * share-notebook label.
     */
    static void openMessageComposer(NewSharingFragment fragment) {
        MessageComposerIntent.MessageComposerIntentBuilder builder = new MessageComposerIntent.MessageComposerIntentBuilder(fragment.mActivity);
        builder.setFromSharing(true);
        builder.setAttachmentType(AttachmentType.NOTEBOOK.getValue());
        builder.setAttachmentGuid(fragment.noteNotebookGuid);
        builder.setLinked(fragment.isLinked);
        builder.setBusiness(fragment.isBusiness);

        String name = fragment.notebookTitle != null ? fragment.notebookTitle : ((EvernoteFragmentActivity) fragment.mActivity).getResources().getString(R.string.share_notebook_actionbar);

        builder.setTitle(name);
        builder.setEditable(false);
        builder.setSourceId(5475);
        fragment.startActivity(builder.build());
    }

    @Override
    public void showSendConfirmation(AlipayCheckListener.SendConfirmation result) {
        // Stored before the dialog is shown, so buildDialog and its button handlers see this same
        // object.
        presenterState = result;
        // Each confirmation type maps to its own dialog id; an unknown type falls back to the
        // generic error dialog 5478.
        if (result instanceof AlipayCheckListener.ExternalUsersConfirmation) {
            betterShowDialog(5482);
        } else if (result instanceof AlipayCheckListener.BlockedContactConfirmation) {
            betterShowDialog(5483);
        } else if (result instanceof AlipayCheckListener.MissingPermissionConfirmation) {
            betterShowDialog(5484);
        } else {
            betterShowDialog(5478);
        }
    }

    @Override
    public void showSendError(AlipayCheckListener.SendError error) {
        // Errors map one to one to dialog ids; an unknown error type falls back to the generic
        // error dialog 5478.
        if (error instanceof AlipayCheckListener.NoValidContactsError) {
            betterShowDialog(5479);
        } else if (error instanceof AlipayCheckListener.ChatWithSelfError) {
            betterShowDialog(5480);
        } else if (error instanceof AlipayCheckListener.TooManyContactsError) {
            betterShowDialog(5481);
        } else if (error instanceof AlipayCheckListener.MessageTooLongError) {
            betterShowDialog(5485);
        } else {
            betterShowDialog(5478);
        }
    }

    @Override
    public Dialog buildDialog(final int id) {
        // Each case builds a new dialog for one id. Most buttons dismiss through
        // betterRemoveDialog(id), and any unknown id goes to the superclass.
        switch (id) {
            case 5482: {

                final CharSequence message;
                // If the stored state is not an external-users confirmation, the message is empty.
                AlipayCheckListener.SendConfirmation result = presenterState;
                if (result instanceof AlipayCheckListener.ExternalUsersConfirmation) {
                    List<String> userNames = ((AlipayCheckListener.ExternalUsersConfirmation) result).getNamesOfExternalUsers();
                    // Example: two external users give N = "2" and USERLIST as the two joined
                    // names. That statement is appended after a line break to the question text,
                    // and the whole string is parsed as HTML below.
                    message = ((EvernoteFragmentActivity) mActivity).getString(R.string.business_chat_share_question) + "<br/>" + pluralsFormatter.format(R.string.plural_business_chat_share_statement, "N", Integer.toString(userNames.size()), "USERLIST", ContactNameFormatter.joinNames(mActivity, userNames));
                } else {
                    message = "";
                }

                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.business_chat_share_title)
                        .setMessage(Html.fromHtml((String) message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirms with the same state object the dialog was built from,
                                // then removes the dialog.
                                getMessagePresenter().confirmSend(presenterState);
                                betterRemoveDialog(id);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            }
            case 5480:
                // Chat-with-self error: an OK button that only dismisses.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.trying_to_chat_with_self_title)
                        .setMessage(R.string.trying_to_chat_with_self_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5479:
                // No-valid-contacts error. It reuses the too-many-contacts title with its own
                // message.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(R.string.no_valid_contacts_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5481:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.too_many_contacts_title)
                        .setMessage(String.format(((EvernoteFragmentActivity) mActivity).getString(R.string.too_many_contacts_message), Integer.valueOf(49)))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5483: {

                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                builder.setTitle(R.string.unblock_contact_on_send_title);

                AlipayCheckListener.SendConfirmation result = presenterState;
                if (result instanceof AlipayCheckListener.BlockedContactConfirmation) {
                    // The blocked contact's name is inserted into the HTML body.
                    BlockedContact blockedContact = ((AlipayCheckListener.BlockedContactConfirmation) result).mBlockedContact;
                    builder.setMessage(Html.fromHtml(((EvernoteFragmentActivity) mActivity).getString(R.string.unblock_contact_on_send_body, blockedContact.contact.getName())));
                } else {
                    // Any other stored state gets the generic error dialog instead of an unblock
                    // prompt.
                    return buildDialog(5478);
                }

                builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is removed before the send is confirmed.
                        betterRemoveDialog(id);
                        getMessagePresenter().confirmSend(presenterState);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return builder.create();
            }
            case 5484: {

                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                builder.setTitle(R.string.privilege_warning_dialog_title);

                // With no warning text (a different state, or no recipients listed), the generic
                // error dialog is built instead.
                if (buildPermissionWarning() == null) {
                    return buildDialog(5478);
                }
                // buildPermissionWarning runs again here and gives the same text from the same
                // presenterState.
                builder.setMessage(buildPermissionWarning());

                builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getMessagePresenter().confirmSend(presenterState);
                        betterRemoveDialog(id);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(id);
                    }
                });
                return builder.create();
            }
            case 5477:
                // Indeterminate and not cancelable, so it stays up until hideProgressDialog
                // removes it.
                final ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.updating_share_settings));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                return dialog;
            case 5485: {
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_too_long_title)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.new_sharing_too_long_body, getMessagePresenter().getMaxMessageLength()))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            }
            case 5478:
                // The generic error dialog. It is also the fallback for the states that have no
                // specific dialog.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.new_sharing_error_title)
                        .setMessage(R.string.new_sharing_error_body)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            case 5476: {
                // Titles and descriptions are read by the same index, so the description array
                // needs at least as many entries as the title array.
                final String[] titles = ((EvernoteFragmentActivity) mActivity).getResources().getStringArray(R.array.public_link_settings_title);
                final String[] descriptions = ((EvernoteFragmentActivity) mActivity).getResources().getStringArray(R.array.public_link_settings_desc);

                // 0 is on, 1 is off
                final ValueHolder<Integer> selection = new ValueHolder<>(getNewSharingPresenter().isPublicLinkOn() ? 0 : 1);

                // Adapter for the on/off choice. Its row count comes from the titles array, and
                // each row is checked when it matches the local selection.
                BaseAdapter adapter = new BaseAdapter() {

                    @Override
                    public int getCount() {
                        return titles.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        // Rows are looked up by position only, so no item object is returned.
                        return null;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        if (convertView == null) {
                            // Row views are reused through convertView and inflated only when none
                            // is offered.
                            convertView = ((EvernoteFragmentActivity) mActivity).getLayoutInflater().inflate(R.layout.sharing_public_settings_row, parent, false);
                        }

                        TextView titleView = (TextView) convertView.findViewById(R.id.title);
                        titleView.setText(titles[position]);
                        TextView description = (TextView) convertView.findViewById(R.id.desc);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                        // A row with a description shows it and adds the vertical-centering rule
                        // to the title. A row without one hides the description and removes the
                        // rule, which a reused row may still carry.
                        if (!TextHighlightUtil.isEmpty(descriptions[position])) {
                            description.setText(descriptions[position]);
                            description.setVisibility(View.VISIBLE);
                            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        } else {
                            description.setVisibility(View.GONE);
                            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                        }
                        titleView.setLayoutParams(layoutParams);

                        CheckedTextView check = (CheckedTextView) convertView.findViewById(R.id.check);
                        // The check follows selection.value, so the notifyDataSetChanged call in
                        // the click handler moves the check mark.
                        check.setChecked(selection.value == position);

                        return convertView;
                    }
                };

                // The wrapped theme context applies the FitsSystemWindowsFalse style to this
                // dialog.
                return new ENAlertDialogBuilder(new ContextThemeWrapper(mActivity, R.style.FitsSystemWindowsFalse))
                        .setSingleChoiceItems(adapter, selection.value, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the local selection changes here; nothing is requested
                                // until OK is pressed.
                                selection.value = which;
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setTitle(R.string.shareable_link)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The OK handler needs the icon's level, which exists only after
                                // updatePublicLinkState has inflated the link row.
                                if (publicLinkIcon == null) {
                                    LOG.warn("Link icon is null, showPublicLink() not called, background thread too slow", null);
                                    return;
                                }
                                // Icon level 1 means a link exists, while selection 0 means on, so
                                // equal values mean the chosen state differs from the current one.
                                // Example: icon level 0 (no link) and a choice of on (0) start a
                                // toggle request; a choice of off (1) does nothing.
                                if (publicLinkIcon.getDrawable().getLevel() == selection.value) {
                                    startPublicLinkRequest(NewSharingFragment.this);
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        })
                        .create();
            }
            case 5486: {
                // Parent entries are filtered out to match the list the adapter shows. The stop is
                // prepared when the dialog is built, before the user confirms.
                List<NewSharingPresenter.SharingItem> items = getNewSharingPresenter().filterParentItems(getNewSharingPresenter().getSharedItems());
                getNewSharingPresenter().prepareStopSharing(items);
                boolean isNote = attachmentType == AttachmentType.NOTE;
                // The title and message depend on whether the attachment is a note.
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(isNote ? R.string.unshare_all_note_title : R.string.unshare_all_notebook_title)
                        .setMessage(isNote ? R.string.unshare_all_note_message : R.string.unshare_all_notebook_message)
                        .setPositiveButton(R.string.stop_sharing, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NewSharingPresenter presenter = getNewSharingPresenter();
                                // The presenter type decides whether the event is recorded as a
                                // note or a notebook stop-share.
                                if (presenter instanceof SharingPresenter) {
                                    AnalyticsTracker.trackEvent("sharing", "share_note", "stop_share_everyone");
                                } else {
                                    AnalyticsTracker.trackEvent("sharing", "share_notebook", "stop_share_everyone");
                                }
                                // Stops sharing for the items prepared when the dialog was built.
                                presenter.stopSharingWithEveryone();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
            }
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Row layout: position 0 is the header (type 2), positions 1..n are the presenter's items with
     * their own item types, and the last position is the c2t layout row (type 5).
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter {

        class AccessViewHolder extends RecyclerView.ViewHolder {

            AvatarImageView avatar;
            TextView name;
            TextView email;
            Spinner spinner;
            TextView pendingText;
            View horizontalRule;
            PrivilegeSpinnerAdapter spinnerAdapter;

            /**
             * Each access row gets its own privilege adapter bound to its spinner, and
             * onBindViewHolder swaps permission data and editability into it for each item.
             */
            public AccessViewHolder(View v) {
                super(v);
                avatar = (AvatarImageView) v.findViewById(R.id.avatar);
                name = (TextView) v.findViewById(R.id.name);
                email = (TextView) v.findViewById(R.id.email);
                spinner = (Spinner) v.findViewById(R.id.permissions_spinner);
                // true marks a row adapter; the header spinner in onCreateView uses false.
                spinnerAdapter = new PrivilegeSpinnerAdapter(mActivity, true);
                spinnerAdapter.attachSpinner(spinner);
                spinner.setAdapter(spinnerAdapter);
                pendingText = (TextView) v.findViewById(R.id.permissions_pending);
                horizontalRule = v.findViewById(R.id.horizontal_rule);
            }
        }

        class ParentNotebookViewHolder extends RecyclerView.ViewHolder {
            TextView parentText;
            View actionView;
            View ruleView;

            public ParentNotebookViewHolder(View v) {
                super(v);
                parentText = (TextView) v.findViewById(R.id.parent_notebook_shared_text);
                actionView = v.findViewById(R.id.parent_notebook_shared_action);
                ruleView = v.findViewById(R.id.horizontal_rule);
            }
        }

        class PublishedViewHolder extends RecyclerView.ViewHolder {
            View publishedIcon;
            TextView primaryText;
            TextView secondaryText;
            TextView actionText;
            View ruleView;

            public PublishedViewHolder(View v) {
                super(v);
                publishedIcon = v.findViewById(R.id.published_icon);
                primaryText = (TextView) v.findViewById(R.id.primary_text);
                secondaryText = (TextView) v.findViewById(R.id.secondary_text);
                actionText = (TextView) v.findViewById(R.id.action_text);
                ruleView = v.findViewById(R.id.horizontal_rule);
            }
        }

        class WhoHasAccessViewHolder extends RecyclerView.ViewHolder {

            private View view;

            public WhoHasAccessViewHolder(View v) {
                super(v);
                // Wraps the who-has-access heading inside the header layout.
                view = v.findViewById(R.id.who_has_access);
            }
        }

        class LayoutViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout container;
            private TextView textView;

            /**
             * Applies the c2t dimension padding once, when the holder is created.
             */
            public LayoutViewHolder(View v) {
                super(v);
                container = (RelativeLayout) v.findViewById(R.id.c2t_container);
                textView = (TextView) v.findViewById(R.id.tv_c2t_text);
                int paddingTop = ((EvernoteFragmentActivity) mActivity).getResources().getDimensionPixelSize(R.dimen.c2t_tv_padding_top);
                int padding = ((EvernoteFragmentActivity) mActivity).getResources().getDimensionPixelSize(R.dimen.c2t_tv_padding_8_dp);
                textView.setPadding(padding, paddingTop, padding, paddingTop);
            }
        }

        /**
         * Null until setItems supplies the mapped list from showPeopleWithAccess; the constructor
         * argument is not stored.
         */
        private List<NewSharingPresenter.SharingItem> items = null;

        public MyRecyclerViewAdapter(List<NewSharingPresenter.SharingItem> items) {
        }

        @Override
        public int getItemCount() {
            // Example: three items give five rows, with the header at 0, items at 1–3 and the
            // layout row at 4. With no items the count is still 2.
            return (items != null ? items.size() : 0) + 1 + 1; // + 1 for header view, + 1 for layout
        }

        @Override
        public int getItemViewType(int position){
            // The last row is checked first, so it is always the layout row. With no items,
            // position 1 becomes type 5 and the items list is never read.
            if (getItemCount() > 0 && position == (getItemCount() -1)){
                return 5;
            }
            switch (position) {
                case 0:
                    return 2;
                default:
                    // The item at adapter position p is items[p − 1], because the header takes
                    // position 0.
                    return items.get(position - 1).getItemType();
            }
        }

        /**
         * Only the first list row (position 1) hides its divider, and only until the private link
         * row has been inflated.
         */
        public void setVisibilityForPosition(int position, View view) {
            switch (position) {
                case 1:
                    if (privateLinkView == null) {
                        view.setVisibility(View.GONE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    view.setVisibility(View.VISIBLE);
                    break;
            }
        }

        public void setItems(List<NewSharingPresenter.SharingItem> items) {
            this.items = items;
            // Redraws every row, header and layout row included.
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The header and the last row have no item, so item and obj are null there, and only
            // the holder-type branches further down can match them.
            final NewSharingPresenter.SharingItem item = (position != 0 && position != getItemCount() - 1) ? items.get(position - 1) : null;
            final Object obj = item != null ? item.getPayload() : null;

            // Each branch needs both the payload type and the holder type to match. A pair that
            // matches no branch leaves the holder as it was last bound.
            if (item instanceof BusinessPublishItem && holder instanceof PublishedViewHolder) {
                final BusinessPublishItem publishItem = (BusinessPublishItem) item;
                final PublishedViewHolder ph = (PublishedViewHolder)holder;
                setVisibilityForPosition(position, ph.ruleView);
                if (publishItem.isPublished()) {
                    ph.publishedIcon.setVisibility(View.VISIBLE);
                    NotebookPrivilege privilegeLevel = publishItem.getSharedPrivilegeLevel();
                    // The default text is view-only. The listed privilege levels switch it to
                    // edit, or to edit-and-invite, and a null level keeps view.
                    int primaryTextRes = R.string.anyone_in_x_can_view;
                    if (privilegeLevel != null) {
                        switch (privilegeLevel) {
                            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                                primaryTextRes = R.string.anyone_in_x_can_edit;
                                break;
                            case FULL_ACCESS:
                            case BUSINESS_FULL_ACCESS:
                                primaryTextRes = R.string.anyone_in_x_can_edit_and_invite;
                                break;
                            default:
                                break;
                        }
                    }
                    // The business name is inserted into the chosen string; the second line shows
                    // the notebook description.
                    ph.primaryText.setText(mActivity.getString(primaryTextRes, publishItem.getBusinessName()));
                    ph.secondaryText.setText(publishItem.getNotebookDesc());
                    ph.actionText.setText(R.string.edit);
                }
                // Casts the sharing presenter to BusinessSharingPresenter, so publish items are
                // expected only from that presenter. An unmodifiable item gets INVISIBLE, which
                // keeps the layout space.
                ph.actionText.setVisibility(((BusinessSharingPresenter) getNewSharingPresenter()).isBusinessItemModifiable(publishItem) ? View.VISIBLE : View.INVISIBLE);
                ph.actionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click opens the published-notebook editor only while the item is
                        // published.
                        if (publishItem.isPublished()) {
                            openPublishedNotebook(NewSharingFragment.this);
                        }
                    }
                });
            } else if (obj instanceof NoteListCache.NotebookRecipient && holder instanceof AccessViewHolder) {
                final NoteListCache.NotebookRecipient recipient = (NoteListCache.NotebookRecipient) obj;
                final AccessViewHolder h = (AccessViewHolder) holder;
                setVisibilityForPosition(position, h.horizontalRule);

                h.avatar.loadAvatar(recipient.user.getPhotoUrl());
                h.name.setText(ContactNameFormatter.formatName(recipient.user.getName(), ContactNameFormatter.NameStyle.FULL));

                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.name.getLayoutParams();
                // Email contacts show their address under the name. Other contact types hide it
                // and center the name vertically.
                if (ContactType.EMAIL.equals(recipient.user.getType())) {
                    h.email.setText(recipient.user.getId());
                    h.email.setVisibility(View.VISIBLE);
                    layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                } else {
                    h.email.setVisibility(View.GONE);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                }

                h.name.setLayoutParams(layoutParams);

                // canEditItem decides whether the spinner is enabled, clickable and editable for
                // this recipient.
                boolean enabled = getNewSharingPresenter().canEditItem(item);
                // The listener is cleared before the spinner changes, so a listener from an
                // earlier binding, which captured a different item, is not left attached.
                h.spinner.setOnItemSelectedListener(null);
                h.spinner.setEnabled(enabled);
                h.spinner.setClickable(enabled);
                // Passing false turns off the selection animation.
                h.spinner.setSelection(getNewSharingPresenter().getPrivilegePosition(recipient.privilege),false);
                h.spinnerAdapter.setEditable(enabled);
                h.spinner.setOnTouchListener(permissionsTouchListener);
                h.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v,
                            int position, long id) {
                        // The spinner position is mapped back to a privilege, the update is sent
                        // through the presenter, and a sync is requested.
                        NewSharingPresenter.SharePrivilege privilege = getNewSharingPresenter().privilegeAt(position);
                        getNewSharingPresenter().updatePrivilege(item, privilege);
                        SyncService.requestSync(new SyncService.SyncOptions(), "NewSharingFragment Sync");
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

                PrivilegeSpinnerAdapter adapter = h.spinnerAdapter;
                NewSharingPresenter.PermissionData permData = getNewSharingPresenter().getPermissionData(item);
                // Permission data is replaced, and the dropdown refreshed, only when it differs
                // from the current data, which avoids a redraw on every bind.
                if (!ObjectUtil.objectsEqual(adapter.permissionData, permData)){
                    adapter.permissionData = permData;
                    adapter.notifyDataSetChanged();
                }

                // Notebook recipients are never pending.
                h.pendingText.setVisibility(View.GONE);

            } else if (obj instanceof ShareUtils.ShareRecipient && holder instanceof AccessViewHolder) {
                final AccessViewHolder h = (AccessViewHolder) holder;
                setVisibilityForPosition(position, h.horizontalRule);
                final ShareUtils.ShareRecipient recipient = (ShareUtils.ShareRecipient) obj;
                boolean enabled = getNewSharingPresenter().canEditItem(item);
                String displayName;
                SharePrivilege bizPrivilege;
                // Accepted members and pending invitations carry the name and privilege in
                // different types; isUserRecipient chooses which cast is used.
                if (recipient.isUserRecipient) {
                    MembershipInfo member = (MembershipInfo) recipient.recipient;
                    displayName = member.getDisplayName();
                    bizPrivilege = member.getBestPrivilege();
                } else {
                    Invitation invite = (Invitation) recipient.recipient;
                    displayName = invite.getDisplayName();
                    bizPrivilege = invite.getPrivilege();
                }
                // The business privilege is converted to a sharing role, and the presenter then
                // maps that role's ordinal to a spinner position.
                NewSharingPresenter.SharePrivilege privilege = BusinessSharingPresenter.toSharingRole(bizPrivilege);
                int privilegePosition = privilege.ordinal();

                // The avatar is loaded from the recipient key, not from a photo URL.
                h.avatar.loadAvatar(recipient.recipientKey);
                h.name.setText(ContactNameFormatter.formatName(displayName, ContactNameFormatter.NameStyle.FULL));

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.name.getLayoutParams();
                // Business recipients never show an email line, so the name is always centered.
                h.email.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                h.name.setLayoutParams(layoutParams);

                h.spinner.setOnItemSelectedListener(null);
                h.spinner.setEnabled(enabled);
                h.spinner.setClickable(enabled);
                h.spinner.setSelection(getNewSharingPresenter().getPrivilegePosition(privilegePosition), false);

                PrivilegeSpinnerAdapter adapter = h.spinnerAdapter;
                NewSharingPresenter.PermissionData permData = getNewSharingPresenter().getPermissionData(item);
                if (!ObjectUtil.objectsEqual(adapter.permissionData, permData)) {
                    adapter.permissionData = permData;
                    adapter.notifyDataSetChanged();
                }

                // The pending label shows only for invitations.
                h.pendingText.setVisibility(recipient.isUserRecipient ? View.GONE : View.VISIBLE);
                adapter.setEditable(enabled);

                h.spinner.setOnTouchListener(permissionsTouchListener);
                h.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        NewSharingPresenter.SharePrivilege privilege = getNewSharingPresenter().privilegeAt(position);
                        // Unlike the notebook-recipient row, this path requests no sync.
                        getNewSharingPresenter().updatePrivilege(item, privilege);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
            } else if (obj instanceof SharingPresenter.FixedAccessEntry && holder instanceof AccessViewHolder) {
                final AccessViewHolder h = (AccessViewHolder) holder;
                setVisibilityForPosition(position, h.horizontalRule);

                final SharingPresenter.FixedAccessEntry data = (SharingPresenter.FixedAccessEntry) obj;
                // A fixed entry shows only its label.
                h.name.setText(data.label);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.name.getLayoutParams();
                h.email.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                h.name.setLayoutParams(layoutParams);

                h.spinner.setOnItemSelectedListener(null);
                // Fixed entries are read-only: the spinner shows the privilege, but it cannot be
                // changed and no listener is attached.
                h.spinner.setEnabled(false);
                h.spinner.setClickable(false);
                h.spinner.setSelection(getNewSharingPresenter().getPrivilegePosition(data.privilege),false);
                h.pendingText.setVisibility(View.GONE);

            } else if (obj instanceof SharingPresenter.ParentNotebookEntry && holder instanceof ParentNotebookViewHolder) {
                final ParentNotebookViewHolder h = (ParentNotebookViewHolder) holder;
                final SharingPresenter.ParentNotebookEntry parentNotebook = (SharingPresenter.ParentNotebookEntry) obj;
                h.parentText.setText(parentNotebook.text);
                setVisibilityForPosition(position, h.ruleView);
                // The action opens the composer for the parent notebook.
                h.actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMessageComposer(NewSharingFragment.this);
                    }
                });
            } else if (holder instanceof WhoHasAccessViewHolder) {
                WhoHasAccessViewHolder h = (WhoHasAccessViewHolder) holder;

                final int itemCount = getItemCount();
                // Example: no items give a count of 2 and hide the heading; one item gives 3 and
                // shows it.
                h.view.setVisibility(itemCount > 2 ? View.VISIBLE : View.GONE);
            } else if (holder instanceof LayoutViewHolder) {
                LayoutViewHolder layoutViewHolder = (LayoutViewHolder) holder;
                C2tUtilsKt.bindC2tView("shareNotebookPage", layoutViewHolder.textView, mActivity);
                // The height is adjusted only when bindC2tView left the text visible. The margins
                // come from the list's top and bottom padding dimensions.
                if (layoutViewHolder.textView.getVisibility() == View.VISIBLE) {
                    int c2tMarginTop = ((EvernoteFragmentActivity) mActivity).getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_top);
                    int c2tMarginBottom = ((EvernoteFragmentActivity) mActivity).getResources().getDimensionPixelSize(R.dimen.share_notebook_list_padding_bottom);
                    C2tUtilsKt.adjustLayoutHeight(mActivity, recyclerView, layoutViewHolder.container, layoutViewHolder.textView, c2tMarginTop, c2tMarginBottom);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view;
            RecyclerView.ViewHolder vh = null;

            switch (viewType) {
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharing_published_settings_row, parent, false);
                    vh = new PublishedViewHolder(view);
                    break;
                case 2:
                    // Type 2 reuses the header layout inflated in onCreateView instead of
                    // inflating a new view, so the recipient header scrolls as the first list row.
                    vh = new WhoHasAccessViewHolder(headerLayout);
                    break;
                case 3:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_sharing_parent_notebook_layout, parent, false);
                    vh = new ParentNotebookViewHolder(view);
                    break;
                case 5:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_c2t, parent, false);
                    vh = new LayoutViewHolder(view);
                    break;
                // Any other type, including the recipient entry types, uses the access row.
                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharing_access_row, parent, false);
                    vh = new AccessViewHolder(view);
                    break;
            }
            return vh;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.public_link_settings:
                    // Opens the on/off dialog 5476 built in buildDialog.
                    betterShowDialog(5476);
                    return true;
                case R.id.stop_sharing:
                    // Opens the stop-sharing confirmation 5486.
                    betterShowDialog(5486);
                    return true;
                case R.id.copy_to_email:
                    NewSharingPresenter presenter = getNewSharingPresenter();
                    // Goes through the presenter's attached view, and does nothing if that view is
                    // gone. Whether share HTML exists sets the draft flag, and the HTML string is
                    // passed in the mime-type position.
                    SharingView view = (SharingView) presenter.getView();
                    if (view != null) {
                        view.composeEmail(attachmentTitle, presenter.getShareText(), presenter.getShareHtml() != null, presenter.getShareHtml());
                    }
                    return true;
                case R.id.copy_private_link:
                    AnalyticsTracker.trackEvent("sharing", "share_note", "share_internal_url");
                    getNewSharingPresenter().copyPrivateLink();
                    return true;
                case R.id.share: {
                    if (getNewSharingPresenter() instanceof SharingPresenter) {
                        AnalyticsTracker.trackEvent("sharing", "share_note", "share_invite");
                    } else {
                        AnalyticsTracker.trackEvent("sharing", "share_notebook", "share_invite");
                    }
                    // The typed message goes to the message presenter, which sends to the
                    // recipient field's items; the result comes back through this fragment's
                    // MessageSendView callbacks.
                    final String message = messageInput.getText().toString();
                    getMessagePresenter().sendMessage(message);
                    // The soft keyboard is hidden after the send starts.
                    ActivityHelper.hideSoftInput(mActivity);
                    return true;
                }
                case R.id.share_to_qqzone:
                    // Result code 7 is set before finishing, so the calling activity receives it.
                    getHostActivity().setResult(7);
                    getHostActivity().finish();
                    AnalyticsTracker.trackEventWithValue("share","click_share_qzone","share_qzone",1L);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.new_sharing_menu;
    }

    @Override
    public void prepareOptionsMenu(final Menu menu) {
        // Runs on every menu refresh; refreshOptionsMenu from the recipient callbacks re-evaluates
        // the enabled states below.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final int itemId = item.getItemId();
            switch (itemId) {
                // These ids are always hidden on this screen.
                case R.id.profile_message_setting:
                case R.id.profile_message_sync:
                case R.id.profile_add_contact:
                case R.id.profile_config_link:
                case R.id.profile_clear_unread:
                case R.id.cospace_stop_share_space:
                    item.setVisible(false);
                    break;
                case R.id.stop_sharing:
                    // Stop sharing is enabled only when the presenter says there is sharing to
                    // stop.
                    item.setEnabled(getNewSharingPresenter().canStopSharing());
                    break;
                case R.id.copy_to_email:
                    // Copy to email appears only for notes and only when the presenter allows it.
                    item.setVisible(attachmentType == AttachmentType.NOTE && getNewSharingPresenter().canCopyToEmail());
                    break;
                case R.id.copy_private_link:
                    // Copy private link appears only for notes.
                    item.setVisible(attachmentType == AttachmentType.NOTE);
                    break;
                case R.id.public_link_settings:
                    item.setVisible(getNewSharingPresenter().hasPublicLinkSettings());
                    break;
                case R.id.share:
                    // Share is enabled only while the recipient field holds at least one
                    // recipient.
                    item.setEnabled(!CollectionUtils.isEmptyCollection(recipientField.getRecipientItems()));
                    break;
                case R.id.share_to_qqzone:
                    if (fragmentId == 2100) {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is created but not used; this fragment returns its own inflated
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.new_sharing_fragment, container, false);
        setToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        // The header is inflated without being attached, and the adapter hands it to the type 2
        // row at position 0.
        headerLayout = (InterceptableLinearLayout) inflater.inflate(R.layout.new_sharing_header, container, false);
        headerLayout.setTouchInterceptor(new TouchInterceptor() {
            @Override
            public boolean interceptTouchEvent(MotionEvent event) {
                if (scrollView != null) {

                    // this will involve disallowing touches from moving on the stretchy scroll view
                    // if one of the layers are scrollable
                    boolean canScrollUp = scrollView.canScrollVertically(-1);
                    // A negative direction checks scrolling up and a positive one checks scrolling
                    // down.
                    boolean canScrollDown = scrollView.canScrollVertically(1);

                    // and if we touch inside that view
                    if (canScrollUp || canScrollDown) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // then we disallow the parent from pulling the view around
                            // since the touch will involve scrolling inside of the views themselves
                            headerLayout.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }

                }
                // Returning false leaves the event to normal dispatch; the interceptor only
                // changes whether the parent may intercept.
                return false;
            }
        });
        recipientArea = headerLayout.findViewById(R.id.recipient_area);
        noSharePermissionsDetails = (TextView) headerLayout.findViewById(R.id.no_share_permissions_details);
        shareWithinEvernoteText = (TextView) headerLayout.findViewById(R.id.share_within_evernote_text);
        messageInput = (EditText) headerLayout.findViewById(R.id.message_input);
        recipientField = (NewShareRecipientField) headerLayout.findViewById(R.id.recipient_field);
        // The recipient field positions itself against the recipient area.
        recipientField.setAnchorView(recipientArea);
        // The field reports additions, removals and clearing to this fragment, which refreshes the
        // menu.
        recipientField.setActivityInterface(this);

        scrollView = (StretchScrollView) headerLayout.findViewById(R.id.bubble_field_scroll_view);
        privateLinkStub = (ViewStub) headerLayout.findViewById(R.id.private_link_stub);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // The list's size does not depend on its content changes.
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // then we disallow the parent from pulling the view around
                    // since the touch will involve scrolling inside of the views themselves
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false keeps normal item handling of the gesture.
                return false;

            }

            @Override
            public void onTouchEvent(final RecyclerView rv, final MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
            }
        });

        permissionsSpinner = (Spinner) headerLayout.findViewById(R.id.permissions_spinner);
        permissionsPopupBackground = permissionsSpinner.getPopupBackground();

        // The header spinner's adapter is created with false and is always editable, unlike the
        // row adapters.
        PrivilegeSpinnerAdapter spinnerAdapter = new PrivilegeSpinnerAdapter(mActivity, false);
        spinnerAdapter.setEditable(true);

        permissionsSpinner.setAdapter(spinnerAdapter);

        permissionsTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof Spinner) {
                    Spinner spinner = (Spinner) v;
                    // The inset is recomputed on each touch from the root view's current position
                    // and width.
                    spinner.setPopupBackgroundDrawable(computeDropdownInset(NewSharingFragment.this, permissionsPopupBackground));
                }
                // Returning false still lets the spinner open its dropdown.
                return false;
            }
        };
        permissionsSpinner.setOnTouchListener(permissionsTouchListener);

        permissionsItemSelectedListener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Positions map in reverse: 0 → level 2, 1 → 1, 2 → 0. Any other position leaves
                // the level unchanged.
                switch (position) {
                    case 0:
                        getMessagePresenter().mPrivilegeLevel = 2;
                        break;
                    case 1:
                        getMessagePresenter().mPrivilegeLevel = 1;
                        break;
                    case 2:
                        getMessagePresenter().mPrivilegeLevel = 0;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        };

        permissionsSpinner.setOnItemSelectedListener(permissionsItemSelectedListener);

        // The spinner starts at full access, and level 2 is also set directly, so the message
        // presenter matches the initial selection without depending on the listener.
        permissionsSpinner.setSelection(getNewSharingPresenter().getPrivilegePosition(NewSharingPresenter.SharePrivilege.FULL_ACCESS.ordinal()));
        getMessagePresenter().mPrivilegeLevel = 2;

        // The public link stub is looked up here but inflated only in updatePublicLinkState.
        publicLinkStub = (ViewStub) headerLayout.findViewById(R.id.public_link_stub);

        // noteNotebookGuid is set only for notes, so an empty value records the notebook page
        // event.
        if (!TextHighlightUtil.isEmpty(noteNotebookGuid)) {
            AnalyticsTracker.trackPageEvent("share_note","share_single_note", "", null);
        } else {
            AnalyticsTracker.trackPageEvent("share_note","share_single_notebook", "", null);
        }
		return rootView;
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Missing data, or data without the result extra, is treated as an empty result. A result
        // that is neither success nor failure shows nothing.
        if (requestCode == 235) {
            EmailActivityResult result;
            if (data == null || (result = (EmailActivityResult) data.getParcelableExtra("EXTRA_RESULT")) == null) {
                result = EmailActivityResult.empty();
            }
            BasePresenter presenter = getNewSharingPresenter();
            if (result.isSuccess()) {
                // Only a successful send is tracked.
                Global.tracker().trackDataWarehouseEvent("sharing", "share_note", "share_email");
            }
            // The snackbar goes through the presenter's view, and is skipped when that view is
            // detached.
            SharingView view = (SharingView) presenter.getView();
            if (view != null) {
                if (result.isSuccess()) {
                    view.showEmailResult(false);
                } else if (result.isFailure()) {
                    view.showEmailResult(true);
                }
            }
        } else if ((requestCode == 839) || (requestCode == 849)) {
            // Both request codes refresh the sharing presenter; 849 comes from
            // openPublishedNotebook.
            getNewSharingPresenter().refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        // A sync is requested every time the screen is destroyed, after the superclass teardown.
        SyncService.requestSync(new SyncService.SyncOptions(), "NewSharingFragment Sync");

    }

    @Override
    public void setDefaultPrivilege(int privilege) {
        // Skipped when the view has not been built yet.
        if (permissionsSpinner != null) {
            //Temporarily disable the listener
            permissionsSpinner.setOnItemSelectedListener(null);
            // The position comes from the presenter's mapping of the privilege value.
            permissionsSpinner.setSelection(getNewSharingPresenter().getPrivilegePosition(privilege));
            permissionsSpinner.setOnItemSelectedListener(permissionsItemSelectedListener);
        }
    }

    @Override
    public void showPeopleWithAccess(List<NewSharingPresenter.SharingItem> items) {

        // Parent entries are removed before mapping, which matches the list used by the
        // stop-sharing dialog.
        List<NewSharingPresenter.SharingItem> itemsWithoutParent = getNewSharingPresenter().filterParentItems(items);

        LOG.debug("showPeopleWithAccess(): adapter != null " + (recyclerAdapter != null)
                + ", recipients " + (items != null ? items.size() : null)
                + ", filtered recipients " + itemsWithoutParent.size(), null);

        MyRecyclerViewAdapter adapter = recyclerAdapter;
        if (adapter != null) {
            NewSharingPresenter presenter = getNewSharingPresenter();
            // Each item is mapped through SharingItemMapper synchronously on the calling thread
            // with blockingGet, and the resulting list replaces the adapter's contents.
            adapter.setItems((List) RxJavaPlugins.onAssembly(new ObservableFromIterable<>(itemsWithoutParent))
                    .map(new SharingItemMapper(presenter)).toList().blockingGet());
        }
    }

    public MessageSendPresenter getMessagePresenter() {
        // Index 1 of the holder, in the order set by createPresenter.
        return (MessageSendPresenter) ((PresenterHolder) getPresenter()).getPresenters().get(1);
    }

    @Override
    public void copyLinkToClipboard(String link) {
        NetworkUtils.copyToClipboard(null, link);
        // The snackbar goes into the fragment root view.
        SnackbarUtils.showInView(rootView, R.string.internal_link_copy_success, 0);
    }

    public NewSharingPresenter getNewSharingPresenter() {
        // Index 0 of the holder, in the order set by createPresenter.
        return (NewSharingPresenter) ((PresenterHolder) getPresenter()).getPresenters().get(0);
    }

    static void startPublicLinkRequest(final NewSharingFragment fragment) {
        final NewSharingPresenter newSharingPresenter = fragment.getNewSharingPresenter();

        // Acts only once the public link row exists and the presenter is a note SharingPresenter;
        // otherwise it returns silently.
        if (fragment.publicLinkView == null || !(newSharingPresenter instanceof SharingPresenter)) {
            return;
        }

        // The controls are disabled while the request runs, so repeated taps do not start a second
        // toggle.
        fragment.publicLinkActionText.setEnabled(false);
        fragment.publicLinkIcon.setEnabled(false);

        RotateAnimation spinAnimation = fragment.createRotateAnimation();
        fragment.publicLinkIcon.startAnimation(spinAnimation);

        // The toggle times out after REQUEST_TIMEOUT_MS and is disposed when the presenter is
        // destroyed.
        Completable publicLinkOperation = ((SharingPresenter) newSharingPresenter).togglePublicLink()
                .timeout(NewSharingPresenter.REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .compose(RxLifecycleHelper.bindUntilDestroy(newSharingPresenter));
        PublicLinkDoneCallback doneCallback = new PublicLinkDoneCallback(fragment, spinAnimation);
        PublicLinkFailureCallback failureCallback = new PublicLinkFailureCallback(fragment, spinAnimation);
        // The observer takes the failure callback first and the completion callback second; both
        // get the animation so they can stop it.
        publicLinkOperation.subscribe(new CallbackCompletableObserver(failureCallback, doneCallback));
    }

    static InsetDrawable computeDropdownInset(NewSharingFragment fragment, Drawable drawableId) {
        int[] location = new int[2];
        fragment.rootView.getLocationOnScreen(location);
        // Example: a screen width of 1080, a root at x 100 with width 800 and a padding of 24 give
        // 1080 − 900 + 24 = 204 px of right inset. A full-width root at x 0 gives just the
        // padding.
        int overRange = NetworkUtils.getScreenWidth() - (location[0] + fragment.rootView.getWidth())
                + (int) ((EvernoteFragmentActivity) fragment.mActivity).getResources().getDimension(R.dimen.new_sharing_permissions_dropdown_left_right_padding);

        // Only the right edge is inset.
        return new InsetDrawable(drawableId, 0, 0, overRange, 0);
    }

    @NonNull
    private RotateAnimation createRotateAnimation() {
        // A half-turn around the view's center every 500 ms, repeated until a caller sets the
        // repeat count to 0, which lets the current cycle finish.
        RotateAnimation spinAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setDuration(500);
        return spinAnimation;
    }

    @Nullable
    private String buildPermissionWarning() {
        List<String> errUserNames = null;
        if (presenterState instanceof AlipayCheckListener.MissingPermissionConfirmation) {
            errUserNames = ((AlipayCheckListener.MissingPermissionConfirmation) presenterState).getRecipients();
        }
        // One or two names are quoted in the message, while three or more get the group message
        // without names. A null or empty list, or a different state, returns null.
        if (errUserNames != null && !errUserNames.isEmpty()) {
            Resources r = ((EvernoteFragmentActivity) mActivity).getResources();
            if (errUserNames.size() == 1) {
                return r.getString(R.string.msg_attachment_does_not_have_permission_one, errUserNames.get(0));
            } else if (errUserNames.size() == 2) {
                return r.getString(R.string.msg_attachment_does_not_have_permission_two, errUserNames.get(0), errUserNames.get(1));
            } else {
                return r.getString(R.string.msg_attachment_does_not_have_permission_group);
            }
        } else {
            return null;
        }
    }

    @Override
    public void updatePublicLinkState(boolean hasPublicLink) {
        // A ViewStub can be inflated only once, so the public link row is inflated on the first
        // call and its views and click listener are kept.
        if (publicLinkView == null){
            publicLinkView = (ViewGroup) publicLinkStub.inflate();
            publicLinkIcon = (ImageView) publicLinkView.findViewById(R.id.public_link_icon);
            publicLinkTextView = publicLinkView.findViewById(R.id.public_link_text);
            publicLinkIcon.setOnClickListener(publicLinkClickListener);
            publicLinkTextView.setOnClickListener(publicLinkClickListener);
            publicLinkEnabledText = (TextView) publicLinkView.findViewById(R.id.public_link_enabled_text);
            publicLinkPermissionsText = (TextView) publicLinkView.findViewById(R.id.public_link_permissions_text);
            publicLinkActionText = (TextView) publicLinkView.findViewById(R.id.public_link_action_text);
            publicLinkActionText.setOnClickListener(publicLinkClickListener);
        }

        // Level 1 means a link exists; updatePublicLinkText then reads the level back.
        publicLinkIcon.setImageLevel(hasPublicLink ? 1 : 0);
        updatePublicLinkText();
    }

    private View.OnClickListener publicLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The icon toggles the link, and the text and the action text open the share chooser.
            switch (view.getId()) {
                case R.id.public_link_icon:
                    startPublicLinkRequest(NewSharingFragment.this);
                    break;
                case R.id.public_link_action_text:
                case R.id.public_link_text:
                    showPublicLink();
                    break;
            }
        }
    };

    private void showPublicLink() {
        NewSharingPresenter presenter = getNewSharingPresenter();

        // Acts only once the link row exists and the presenter is a note SharingPresenter.
        if (publicLinkView == null || !(presenter instanceof SharingPresenter)) {
            return;
        }

        SharingPresenter sharingPresenter = (SharingPresenter) presenter;

        // Both controls stay disabled until the link request answers.
        publicLinkIcon.setEnabled(false);
        publicLinkActionText.setEnabled(false);

        RotateAnimation spinAnimation = null;
        // The icon spins only when no link is cached.
        if (sharingPresenter.cachedPublicLink == null) {
            spinAnimation = createRotateAnimation();
            publicLinkIcon.startAnimation(spinAnimation);
        }

        final RotateAnimation fspinAnimation = spinAnimation;

        // The link request times out after REQUEST_TIMEOUT_MS and is disposed when the presenter
        // is destroyed; the callback gets either a URL or an error.
        sharingPresenter.getPublicLink().timeout(NewSharingPresenter.REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .compose(RxLifecycleHelper.bindUntilDestroy(sharingPresenter))
                .subscribe(new BiConsumer() {

                    @Override
                    public void accept(Object result, Object error) throws Exception
                    {
                        String url = (String) result;
                        Throwable e = (Throwable) error;
                        // The controls are re-enabled for both outcomes.
                        publicLinkIcon.setEnabled(true);
                        publicLinkActionText.setEnabled(true);
                        if (e != null) {
                            LOG.error("mPublicLinkIcon: error()", e);
                            if (fspinAnimation != null) {
                                // Setting the repeat count to 0 ends the spin after the current
                                // cycle.
                                fspinAnimation.setRepeatCount(0);
                            }
                            ToastUtils.showToast(R.string.offline_check_your_connection);
                        } else {
                            if (fspinAnimation != null) {
                                // On success the listener is attached before the repeat is
                                // stopped.
                                fspinAnimation.setAnimationListener(new SpinAnimationListener(NewSharingFragment.this, false));
                                fspinAnimation.setRepeatCount(0);
                            }

                            // A plain-text send intent carrying the link URL is the template for
                            // every target.
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, url);

                            try {
                                final PackageManager pm = ((EvernoteFragmentActivity) mActivity).getPackageManager();
                                final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
                                final ArrayList<LabeledIntent> intents = new ArrayList<LabeledIntent>();
                                // Each resolved target becomes its own explicit LabeledIntent,
                                // with its label and icon.
                                for (final ResolveInfo resolveInfo : activities) {
                                    final String packageName = resolveInfo.activityInfo.packageName;
                                    // Leave this app's own activities out of the chooser
                                    if (!packageName.contains("com.evernote")) {
                                        final Intent intent = new Intent(shareIntent);
                                        intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                        intents.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                                    }
                                }

                                // The last target becomes the chooser's main intent and the rest
                                // become initial intents. Example: three resolved targets with one
                                // excluded leave two, one main and one extra. With no targets,
                                // remove(-1) throws and the catch shows the no-activity toast.
                                final Intent shareChooserIntent = intents.remove(intents.size() - 1);
                                final LabeledIntent[] labeledIntents = intents.toArray(new LabeledIntent[intents.size()]);

                                Intent chooser = Intent.createChooser(shareChooserIntent, ((EvernoteFragmentActivity) mActivity).getString(R.string.share_note_link));
                                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntents);
                                startActivity(chooser);
                                Global.tracker().trackDataWarehouseEvent("sharing", "share_note", "share_public_url");
                            } catch (final Exception ignore) {
                                // Any failure while building or starting the chooser ends in this
                                // toast.
                                ToastUtils.showToast(R.string.no_activity_found);
                            }

                        }
                    }
                });
    }

    protected void updatePublicLinkText() {
        // Nothing to update before the link row has been inflated.
        if (publicLinkView == null){
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) publicLinkEnabledText.getLayoutParams();

        // Only levels 0 and 1 set text; any other level leaves the current text.
        switch (publicLinkIcon.getDrawable().getLevel()) {
            case 0:
                publicLinkEnabledText.setText(R.string.shareable_link_off);
                publicLinkPermissionsText.setText(R.string.shareable_link_off_desc);
                break;
            case 1:
                publicLinkEnabledText.setText(R.string.shareable_link_on);
                publicLinkPermissionsText.setText(R.string.shareable_link_on_desc);
                break;
        }
        publicLinkEnabledText.setLayoutParams(params);
    }

    @Override
    public void showPrivateLinkPermissions(@StringRes int description) {
        // Inflated on the first call. The row copies the private link on click, and once it exists
        // the first list row shows its divider.
        if (privateLinkView == null) {
            privateLinkView = privateLinkStub.inflate();
            privateLinkPermissionsText = (TextView) privateLinkView.findViewById(R.id.private_link_permissions_text);
            privateLinkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewSharingPresenter presenter = getNewSharingPresenter();
                    presenter.copyPrivateLink();
                }});
        }

        // The description may change on later calls, while the row itself is inflated only once.
        privateLinkPermissionsText.setText(description);
    }

    @Override
    public void showRecipientArea(boolean showRecipientArea) {
        // Hiding the recipient area shows the no-permission explanation only for notebooks.
        if (showRecipientArea) {
            noSharePermissionsDetails.setVisibility(View.GONE);
            recipientArea.setVisibility(View.VISIBLE);
            messageInput.setVisibility(View.VISIBLE);
            shareWithinEvernoteText.setVisibility(View.VISIBLE);
        } else {

            // if this is a notebook
            if (attachmentType == AttachmentType.NOTEBOOK) {
                noSharePermissionsDetails.setVisibility(View.VISIBLE);
            } else {
                noSharePermissionsDetails.setVisibility(View.GONE);
            }

            recipientArea.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);
            shareWithinEvernoteText.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public List<RecipientItem> getRecipients() {
        // The message presenter reads the recipients from the field through this method.
        return recipientField.getRecipientItems();
    }

    @Override
    public int getDialogId() {
        return 5475;
    }

    @Override
	protected String getFragmentName() {
        return "NewSharingFragment";
    }

    @NonNull
    @Override
    public BasePresenter createPresenter() {
        // Attachment info for the message presenter, using the GUID, title and type read in
        // onCreate.
        MessageSyncService.AttachmentInfo config = new MessageSyncService.AttachmentInfo();
        config.setGuid(attachmentGuid);
        config.setTitle(attachmentTitle);
        config.setType(attachmentType);


        final Context appContext = Evernote.getAppContext();
        // The message repository combines the account, a profile suggester and a messaging data
        // source over the application context.
        AlipayCheckListener messageRepository = new AlipayCheckListener(
                getAccount(),
                new UserProfileSuggester(),
                new MessagingDataSource(appContext, getAccount()));
        // The message presenter also gets notebookGuidForLink, which is null for a note in an
        // unlinked notebook.
        MessageSendPresenter mp = new MessageSendPresenter(AppLogger.forClass(MessageSendPresenter.class),
                messageRepository,
                config,
                new NetworkUtils(mActivity),
                notebookGuidForLink);

        NewSharingPresenter presenter;

        // NOTE builds a SharingPresenter, and NOTEBOOK builds a BusinessSharingPresenter over a
        // SharedNotebookSession keyed by the linked or plain GUID.
        switch (attachmentType) {
            case NOTE:
                presenter = new SharingPresenter(LOG,
                        new ShareUtils(mActivity, getAccount()),
                        new NetworkUtils(mActivity),
                        pluralsFormatter,
                        getAccount().getSession(),
                        getAccount(),
                        attachmentGuid,
                        noteNotebookGuid,
                        notebookGuidForLink,
                        isLinked,
                        isBusiness);

                break;
            case NOTEBOOK:
                try {
                    presenter = new BusinessSharingPresenter(LOG,
                            new ShareUtils(mActivity, getAccount()),
                            new NetworkUtils(mActivity),
                            new SharedNotebookSession(mActivity, getAccount(), isLinked ? notebookGuidForLink : attachmentGuid, isLinked),
                            attachmentGuid,
                            notebookGuidForLink,
                            isLinked,
                            isBusiness,
                            getAccount());
                    break;
                } catch (final Exception e) {
                    LOG.error("createPresenter(): error encountered", e);
                }

            default:
                presenter = new SharingPresenter(LOG,
                        new ShareUtils(mActivity, getAccount()),
                        new NetworkUtils(mActivity),
                        pluralsFormatter,
                        getAccount().getSession(),
                        getAccount(),
                        attachmentGuid,
                        noteNotebookGuid,
                        notebookGuidForLink,
                        isLinked,
                        isBusiness);

                break;
        }

        // The order matters: getNewSharingPresenter reads index 0 and getMessagePresenter reads
        // index 1.
        return new PresenterHolder<>(presenter, mp);

    }

    @Override
    public void onRecipientsAdded(final List<RecipientItem> recipient) {
        refreshOptionsMenu();
    }

    @Override
    public void onQueuedForSending(final OutboundAttachment sharing) {
        // A queued send shows a long toast worded by attachment type and closes the screen.
        ToastUtils.showToastText(((EvernoteFragmentActivity)mActivity).getString(sharing.getType() == AttachmentType.NOTE ? R.string.sending_after_online_note
                : R.string.sending_after_online_notebook), Toast.LENGTH_LONG);
        finishActivity();
    }

    @Override
    public void onMessageSent(final long id, final OutboundMessage sharingResponse) {
        // The first attachment's type picks the toast text, and a manual sync is requested before
        // finishing. A null response, or one without attachments, shows the generic error dialog
        // instead.
        if (sharingResponse != null && !CollectionUtils.isEmptyCollection(sharingResponse.getAttachments())) {
            final AttachmentType type = ((OutboundAttachment) sharingResponse.getAttachments().get(0)).getType();
            ToastUtils.showToastText(((EvernoteFragmentActivity)mActivity).getString(type == AttachmentType.NOTE ? R.string.sending_note : R.string.sending_notebook), Toast.LENGTH_LONG);
            SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                    "auto sync after sending share " + this.getClass().getName());
            finishActivity();
        } else {
            betterShowDialog(5478);
        }
    }
}
