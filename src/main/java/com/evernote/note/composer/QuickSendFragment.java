/*
 * Shows a dimmed quick-send overlay with a tappable spinner and an options panel for notebook,
 * tags, a checkbox, account and a share button, then reports the choices to the host Activity
 * through ResultListener. onViewCreated reads the ArgsBuilder arguments on first creation only and
 * resolves the notebook in the background with NotebookInfoLoader. Unless an education panel is
 * shown, it also starts a 3-second timer that ends the overlay. The picker activities return
 * through onActivityResult with request codes 1 for notebook, 2 for tags and 3 for account.
 * finishWithResult reports once and finishes the Activity on a later call.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.log.AppLogger;

import com.evernote.android.state.State;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.lightnote.R;

import intents.DialogHelper;
import io.reactivex.internal.functions.Functions;
import animations.AnimationEndListener;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class QuickSendFragment extends EvernoteFragment {

    /**
     * Message line under the spinner; updateToast fills and shows it, showOptions and the
     * education path hide it.
     */
    private TextView currentActionToast;

    private MaterialProgressSpinner elephantSpinner;

    private ViewGroup clipOptionsView;

    private View educationView;

    /**
     * When either education string is non-empty, onViewCreated shows the education panel instead
     * of starting the auto-hide timer.
     */
    @State
    protected String mEducationTitle;
    @State
    protected String mEducationMessage;
    @State
    protected String mCheckBoxText;
    @State
    protected String mToastChecked;
    @State
    protected String mToastUnchecked;
    /**
     * String resource whose format takes the notebook name; only values above zero are used, and
     * the arguments default it to -1.
     */
    @State
    protected int mToastWithNotebookNameId;

    /**
     * Null until NotebookInfoLoader finishes or the notebook picker returns, which is why
     * updateToast can defer.
     */
    @State
    protected NotebookInfo mNotebookInfo;
    /**
     * Notebook guid or name from the arguments; used only when no NotebookInfo was restored.
     */
    @State
    protected String mInitialNotebookGuid;

    @State
    protected ArrayList<String> mTags;
    /**
     * Set after the first onQuickSend call so that a later finishWithResult finishes the Activity
     * instead of reporting twice.
     */
    @State
    protected boolean mResultPosted;

    @State
    protected boolean mShowTags;
    @State
    protected boolean mShowShareText;
    /**
     * Initial checkbox state, applied only when checkbox text is present.
     */
    @State
    protected boolean mKeyBoxesChecked;

    private Animation elephantDownAnimation;
    private Animation elephantUpAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Created in onCreate; carries the delayed hideRunnable and must exist before cancelHide is
     * called.
     */
    private Handler handler;

    private TextView notebookText;
    private TextView userNameText;
    private TextView businessNameText;
    private AvatarImageView avatarView;

    private View tagsPlusView;
    private CheckBox checkBox;
    private View accountPickerContainer;
    private View businessBadge;

    private BubbleField<String> tagsBubbleField;

    private ResultListener resultListener;

    /**
     * Set when the toast needs the notebook name before it has loaded; loadNotebook's callback
     * clears it and retries updateToast.
     */
    protected boolean toastPending;

    protected static final AppLogger LOGGER = new AppLogger("QuickSendFragment", null);

    /**
     * Posted 3000 ms after the spinner starts; ends the overlay as if the share button was not
     * used.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            finishWithResult(false);
        }
    };

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Dropping the pending timer stops an earlier countdown from firing while options are open or
     * after destruction.
     */
    private void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    /**
     * Returns true on every path. While the education panel is visible, nothing happens. If the
     * options are showing, they fade out (the fade listener then sets them GONE), the spinner
     * restarts, the toast updates and a fresh 3-second timer is posted. Otherwise the result is
     * reported at once.
     */
    private boolean hideOptions() {
        if (educationView.getVisibility() != View.GONE) {
            return true;
        }

        if (clipOptionsView.getVisibility() != View.GONE) {
            clipOptionsView.clearAnimation();
            clipOptionsView.startAnimation(fadeOutAnimation);
            cancelHide();
            elephantSpinner.startSpinning();

            updateToast();

            handler.postDelayed(hideRunnable, 3000L);
            return true;
        }

        finishWithResult(false);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(false);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (!(ViewUtil.isPointInsideView(elephantSpinner, x, y) ||
                    ViewUtil.isPointInsideView(clipOptionsView, x, y))) {
                hideOptions();
                return true;
            }
        }

        return false;
    }

    /**
     * An empty name falls back to the account's default notebook, business or personal by
     * account.isBusiness(). The lookup runs on the io scheduler and is applied on the main thread.
     * A failed lookup leaves mNotebookInfo and the notebook text unchanged.
     */
    private void loadNotebook(final String nameOrGuid) {
        final String notebookNameOrGuid;
        if (TextUtils.isEmpty(nameOrGuid)) {
            final Account account = getAccount();
            if (!account.isBusiness()) {
                notebookNameOrGuid = account.getInfo().getDefaultNotebookGuid();
            } else {
                notebookNameOrGuid = account.getInfo().getDefaultBusinessNb();
            }
        } else {
            notebookNameOrGuid = nameOrGuid;
        }
        NotebookInfoLoader loader = new NotebookInfoLoader(notebookNameOrGuid, getAccount());
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(loader))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        final NotebookInfo info = (NotebookInfo) o;

                        mNotebookInfo = info;
                        notebookText.setText(mNotebookInfo.getNotebookName());

                        updateAccountUi(getAccount());
                        // Replays a toast that updateToast deferred because the notebook name was
                        // not known yet.
                        if (toastPending) {
                            toastPending = false;
                            updateToast();
                        }
                    }
                }, Functions.ERROR_CONSUMER);
    }

    /**
     * The account row is shown only when more than one account exists; a business account shows
     * the badge and business name in place of the avatar.
     */
    private void updateAccountUi(@NonNull final Account account) {
        if (!Global.accountManager().hasMultipleAccounts()) {
            accountPickerContainer.setVisibility(View.GONE);
            return;
        }

        accountPickerContainer.setVisibility(View.VISIBLE);

        userNameText.setText(account.getInfo().getUsername());

        if (account.isBusiness()) {
            avatarView.setVisibility(View.GONE);
            businessBadge.setVisibility(View.VISIBLE);
            businessNameText.setVisibility(View.VISIBLE);
            businessNameText.setText(account.getInfo().getBusinessName());
        } else {
            avatarView.setVisibility(View.VISIBLE);
            businessBadge.setVisibility(View.GONE);
            businessNameText.setVisibility(View.GONE);
            avatarView.loadAvatar(account.getInfo().getAvatarUrl());
        }
    }

    /**
     * mTags takes the new value even when it is null, but the bubble field is only given non-null
     * lists and otherwise keeps its previous bubbles.
     */
    private void setTags(ArrayList<String> tags) {
        mTags = tags;

        // handle null tags
        if (tags != null) {
            tagsBubbleField.setItems(tags);
            tagsBubbleField.refreshBubbles(true);
        }

        tagsPlusView.setVisibility(CollectionUtils.isEmptyCollection(tags) ? View.GONE : View.VISIBLE);
    }

    /**
     * Also stops the auto-hide timer and hides the toast. Coming from the education panel, it only
     * swaps panels, with no fade-in and no change to the spinner; otherwise the options fade in
     * and the spinner stops.
     */
    private void showOptions() {
        clipOptionsView.setVisibility(View.VISIBLE);
        if (educationView.getVisibility() != View.GONE) {
            educationView.setVisibility(View.GONE);
        } else {
            clipOptionsView.startAnimation(fadeInAnimation);
            elephantSpinner.stopSpinning();
        }

        cancelHide();
        currentActionToast.setVisibility(View.GONE);
    }

    /**
     * Request code 2 routes the reply to the tags branch of onActivityResult; a linked notebook's
     * guid is passed so the editor can use that notebook.
     */
    protected void openTagEditor() {
        Intent intent = new Intent(mActivity, TagEditActivity.class);
        intent.putExtra("UPDATE_TAGS", false);
        intent.putExtra("TAG_LIST", mTags);
        if (mNotebookInfo != null && mNotebookInfo.isLinked()) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", mNotebookInfo.getNotebookGuid());
        }
        startActivityForResult(intent, 2);
    }

    /**
     * Anything other than VISIBLE, including INVISIBLE, counts as hidden and opens the options.
     */
    protected void toggleOptions() {
        final boolean visible = clipOptionsView.getVisibility() == View.VISIBLE;
        if (!visible) {
            showOptions();
        } else {
            hideOptions();
        }
    }

    /**
     * Request code 1 routes the reply to the notebook branch; the current notebook is preselected
     * when known, and account switching is turned off in the picker.
     */
    protected void openNotebookPicker() {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        if (mNotebookInfo != null) {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookInfo.getNotebookGuid());
        }

        startActivityForResult(intent, 1);
    }

    /**
     * The timer is cancelled first so it cannot trigger a second call. Example: a share tap
     * reports with fromShareButton true and sets mResultPosted; if the Activity is still open, the
     * next back press finishes it. The checkbox value is read from the view, so this needs
     * onViewCreated to have run.
     */
    protected void finishWithResult(boolean shareButtonClicked) {
        cancelHide();
        if (!mResultPosted) {
            resultListener.onQuickSend(mNotebookInfo, mTags, checkBox.isChecked(), shareButtonClicked);
            mResultPosted = true;
        } else {
            mActivity.finish();
        }
    }

    /**
     * With a format id above zero, both strings become the same formatted text, so the checkbox no
     * longer changes the message. For a notebook named Work, both become that resource formatted
     * with Work. With no notebook yet, it sets toastPending and shows nothing. The toast appears
     * only when both strings are non-empty.
     */
    protected void updateToast() {
        if (mToastWithNotebookNameId > 0) {
            if (mNotebookInfo == null) {
                toastPending = true;
                return;
            }
            mToastChecked = mActivity.getString(mToastWithNotebookNameId, mNotebookInfo.getNotebookName());
            mToastUnchecked = mToastChecked;
        }

        if (!TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
            currentActionToast.setText(checkBox.isChecked() ? mToastChecked : mToastUnchecked);
            currentActionToast.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    boolean isLinkedNotebook = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    boolean isBusiness = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                    String notebookTitle = data.getStringExtra("EXTRA_NB_TITLE");
                    String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");

                    // Built straight from the picker extras, so no loader run is needed; the toast
                    // is not refreshed here.
                    mNotebookInfo = new NotebookInfo(notebookGuid, notebookTitle, isLinkedNotebook, isBusiness);

                    notebookText.setText(notebookTitle);
                    break;
                }
                case 2:
                    setTags(data.getStringArrayListExtra("TAGS"));
                    break;
                // Nothing changes when the intent yields no account, no account info or the
                // current account. Otherwise the Activity switches to the new account, the account
                // row updates and that account's default notebook loads in the background.
                case 3: {
                    final Account account = Global.accountManager().getAccountFromIntent(data);

                    final AppAccountInfo accountInfo;
                    if (account != null) {
                        accountInfo = account.getInfo();
                    } else {
                        accountInfo = null;
                    }

                    // The accountInfo check also covers a null account, since accountInfo is only
                    // non-null when account is.
                    if (accountInfo != null && !account.equals(getAccount())) {
                        final String nbGuid = account.isBusiness()
                                ? accountInfo.getDefaultBusinessNb()
                                : accountInfo.getDefaultNotebookGuid();

                        mActivity.setAccount(account, false);

                        updateAccountUi(account);
                        loadNotebook(nbGuid);
                    }
                    break;
                }
            }
        }

        final boolean visible = clipOptionsView.getVisibility() == View.VISIBLE;
        if (!visible) {
            showOptions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        if (!(activity instanceof ResultListener)) {
            throw new IllegalStateException("Activity must implement callback interface");
        }

        super.onAttach(activity);
        resultListener = (ResultListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity.getWindow().setWindowAnimations(0);

        handler = new Handler();

        if (!getAccount().isSignedIn()) {
            LOGGER.logDebug("User not signed in", null);
            ToastUtils.showToastWithGravity(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_clipper, container, false);
    }

    @Override
    public void onDestroy() {
        cancelHide();
        super.onDestroy();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentActionToast = view.findViewById(R.id.current_action_toast);

        elephantSpinner = view.findViewById(R.id.clip_elephant);
        clipOptionsView = view.findViewById(R.id.clip_options);

        educationView = view.findViewById(R.id.clip_education);
        accountPickerContainer = view.findViewById(R.id.account_picker_item_container);

        avatarView = view.findViewById(R.id.avatar);
        businessBadge = view.findViewById(R.id.business_badge);
        userNameText = view.findViewById(R.id.user_name);
        businessNameText = view.findViewById(R.id.business_name);

        notebookText = view.findViewById(R.id.clip_notebook_text);
        tagsBubbleField = view.findViewById(R.id.clip_tags_bubble_field);
        tagsPlusView = view.findViewById(R.id.clip_tags_plus_view);
        checkBox = view.findViewById(R.id.clip_checkbox);

        final View tagsContainer = view.findViewById(R.id.clip_tags_container);
        final View checkBoxContainer = view.findViewById(R.id.clip_checkbox_container);
        TextView checkBoxText = view.findViewById(R.id.clip_checkbox_text);

        // Checkbox changes reach the Activity only when it implements the listener.
        if (mActivity instanceof CompoundButton.OnCheckedChangeListener) {
            checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)mActivity);
        }

        ((TransitionDrawable) elephantSpinner.getDrawable()).setCrossFadeEnabled(true);

        // One listener dispatches on the view id. The spinner toggles the options, and the tag and
        // notebook rows open their pickers. The checkbox row flips the checkbox, share reports
        // with true, and the account row opens the account picker with request code 3.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.clip_elephant:
                        toggleOptions();
                        break;
                    case R.id.clip_tags_container:
                        openTagEditor();
                        break;
                    case R.id.clip_notebook_container:
                        openNotebookPicker();
                        break;
                    case R.id.clip_checkbox_container:
                        checkBox.setChecked(!checkBox.isChecked());
                        break;
                    case R.id.clip_share_button:
                        finishWithResult(true);
                        break;
                    case R.id.account_picker_item_container: {
                        final AccountPickerActivity.Builder builder = new AccountPickerActivity.Builder();
                        builder.setAccount(getAccount());
                        startActivityForResult(builder.build(), 3);
                        break;
                    }
                }
            }
        };

        elephantSpinner.setOnClickListener(clickListener);
        tagsContainer.setOnClickListener(clickListener);
        view.findViewById(R.id.clip_notebook_container).setOnClickListener(clickListener);
        checkBoxContainer.setOnClickListener(clickListener);
        view.findViewById(R.id.clip_share_button).setOnClickListener(clickListener);
        accountPickerContainer.setOnClickListener(clickListener);

        // Caps the tag area at 100 dp converted to pixels.
        tagsBubbleField.getContentView().setMaxHeight(NetworkUtils.dpToPx(100.0F));
        // Removing a bubble deletes that item from mTags, the list finishWithResult reports, then
        // redraws the bubbles.
        tagsBubbleField.setActionListener(new BubbleField.ActionListener() {
            @Override
            public void onItemAction(Object item, View clickedView) {
                mTags.remove((String) item);
                tagsBubbleField.refreshBubbles(true);
            }
        });
        tagsBubbleField.getEditText().setHintTextColor(notebookText.getTextColors());
        tagsBubbleField.setTextHint(mActivity.getString(R.string.add_tags_label));

        // Returning false lets the click listener still receive the tap; press and release play
        // the down and up animations.
        elephantSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.startAnimation(elephantDownAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.startAnimation(elephantUpAnimation);
                        break;
                }
                return false;
            }
        });

        // Set the dimmed background
        view.findViewById(R.id.clip_layout).setBackgroundColor(0x66000000);

        // The fade-out end callback is what actually sets the options panel to GONE after
        // hideOptions.
        elephantDownAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_down);
        elephantUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_up);
        fadeInAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.grow_fade_in_bottom_fast);
        fadeOutAnimation = AnimationUtils.loadAnimation(
                mActivity, R.anim.shrink_fade_out_bottom_fast);
        fadeOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clipOptionsView.setVisibility(View.GONE);
            }
        });

        if (savedInstanceState == null) {
            Bundle args = getArguments();

            // The defaults are: the notebook-name toast is off, since updateToast needs an id
            // above zero; the checkbox is unchecked; tags are shown; the share button is hidden.
            mToastWithNotebookNameId = args.getInt(KEY_TOAST_WITH_NOTEBOOK_NAME, -1);
            mToastChecked = args.getString(KEY_TOAST_CHECKED, null);
            mToastUnchecked = args.getString(KEY_TOAST_UNCHECKED, null);

            mEducationTitle = args.getString(KEY_EDUCATION_TITLE, null);
            mEducationMessage = args.getString(KEY_EDUCATION_MESSAGE, null);

            mCheckBoxText = args.getString(KEY_CHECK_BOX_TEXT, null);

            mShowShareText = args.getBoolean(KEY_SHOW_SHARE_BUTTON, false);
            mShowTags = args.getBoolean(KEY_SHOW_TAGS, true);
            mKeyBoxesChecked = args.getBoolean(KEY_CHECK_BOX_CHECKED, false);

            mTags = args.getStringArrayList(KEY_TAGS);
            mInitialNotebookGuid = args.getString(KEY_SELECTED_NOTEBOOK_GUID, null);
        }

        // A single toast string is copied to the other state so that updateToast's both-non-empty
        // check passes. Example: only an unchecked toast of Sent gives Sent for both states.
        if (TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked)) {
            mToastChecked = mToastUnchecked;
        } else if (!TextUtils.isEmpty(mToastChecked) && TextUtils.isEmpty(mToastUnchecked)) {
            mToastUnchecked = mToastChecked;
        }

        // Without checkbox text, the whole checkbox row is hidden and the initial checked value is
        // not applied.
        if (!TextUtils.isEmpty(mCheckBoxText)) {
            checkBoxText.setText(mCheckBoxText);
            checkBox.setChecked(mKeyBoxesChecked);
            checkBoxContainer.setVisibility(View.VISIBLE);
        } else {
            checkBoxContainer.setVisibility(View.GONE);
        }

        TextView educationTitleView = view.findViewById(R.id.clip_education_title);
        TextView educationMessageView = view.findViewById(R.id.clip_education_message);

        // With no education text, this runs the same spinner, toast and 3-second timer sequence as
        // hideOptions, so the overlay ends by itself unless the user taps. Otherwise the education
        // panel shows with no timer, and a spinner tap then swaps it for the options.
        if (TextUtils.isEmpty(mEducationTitle) && TextUtils.isEmpty(mEducationMessage)) {
            cancelHide();
            elephantSpinner.startSpinning();
            updateToast();
            handler.postDelayed(hideRunnable, 3000L);
        } else {
            educationTitleView.setText(mEducationTitle);
            educationMessageView.setText(mEducationMessage);

            educationView.setVisibility(View.VISIBLE);
            educationView.startAnimation(fadeInAnimation);
            elephantSpinner.stopSpinning();

            currentActionToast.setVisibility(View.GONE);
        }

        View shareContainer = view.findViewById(R.id.clip_share_container);
        if (mShowShareText) {
            shareContainer.setVisibility(View.VISIBLE);
        } else {
            shareContainer.setVisibility(View.GONE);
        }

        if (mShowTags) {
            tagsContainer.setVisibility(View.VISIBLE);
        } else {
            tagsContainer.setVisibility(View.GONE);
        }

        // Runs for tags from the arguments, from restored state, or null.
        setTags(mTags);

        // The notebook is loaded in the background only when none was restored; a restored one
        // shows its name at once.
        if (mNotebookInfo == null) {
            loadNotebook(mInitialNotebookGuid);
        } else {
            notebookText.setText(mNotebookInfo.getNotebookName());
        }

        updateAccountUi(getAccount());

        if (TextUtils.isEmpty(tagsBubbleField.getText())) {
            tagsBubbleField.refreshBubbles(false);
        }
    }

    @Override
    protected String getFragmentName() {
        return "QuickSendFragment";
    }

    /**
     * A Callable run on the io scheduler by loadNotebook or synchronously by NotebookInfo.fetch;
     * it ends at the account's default notebook when the given value cannot be used.
     */
    public static class NotebookInfoLoader implements Callable<NotebookInfo> {

        private final String notebookNameOrGuid;
        private final Account account;

        public NotebookInfoLoader(final String nameOrGuid, final Account account) {
            this.notebookNameOrGuid = nameOrGuid;
            this.account = account;
        }

        /**
         * The notebook counts as business when either account flag is set; the name and the linked
         * flag come from the provider helper for that notebook's guid.
         */
        private NotebookInfo resolveDefaultNotebook() {
            final boolean business = account.getInfo().isBusinessUser() || account.getInfo().isDefaultBusiness();
            final String defaultNotebookGuid = business
                    ? account.getInfo().getDefaultBusinessNb()
                    : account.getInfo().getDefaultNotebookGuid();

            final boolean linked = account.getProviderHelper().hasLinkedNotebook(defaultNotebookGuid, false);
            return new NotebookInfo(defaultNotebookGuid,
                    account.getProviderHelper().getNotebookName(defaultNotebookGuid, business),
                    linked, business);
        }

        @Override
        public NotebookInfo call() throws Exception {
            final String name = this.notebookNameOrGuid;

            final String notebookGuid = account.getProviderHelper().getNotebookName(name, false);
            if (!TextUtils.isEmpty(notebookGuid)) {
                return new NotebookInfo(name, notebookGuid, false, false);
            }

            final String guid = account.getProviderHelper().getNotebookName(name, true);
            if (TextUtils.isEmpty(guid)) {
                return resolveDefaultNotebook();
            }

            try {
                if (account.getProviderHelper().isLinkedNotebookSynced(name)) {
                    return new NotebookInfo(name, guid, true, account.getProviderHelper().isBusinessNotebook(name));
                } else {
                    return resolveDefaultNotebook();
                }
            } catch (RuntimeException e) {
                // A RuntimeException is logged and the default notebook is used; other exceptions
                // reach the caller.
                LOGGER.logError(e.getMessage(), e);
            }

            return resolveDefaultNotebook();
        }
    }

    /**
     * Implemented by the host Activity; finishWithResult calls it at most once while mResultPosted
     * is false.
     */
    public interface ResultListener {
        void onQuickSend(NotebookInfo notebookInfo,
                         ArrayList<String> tags,
                         boolean checkBoxChecked,
                         boolean fromShareButton);
    }

    public static class NotebookInfo implements Parcelable {

        private final String mNotebookGuid;
        private final String mNotebookName;
        private final boolean mLinked;
        private final boolean mBusiness;

        NotebookInfo(String notebookGuid, String notebookName, boolean linked, boolean business) {
            mNotebookGuid = notebookGuid;
            mNotebookName = notebookName;
            mLinked = linked;
            mBusiness = business;
        }

        /**
         * Resolves synchronously. Empty input uses the personal default guid, not the business one
         * as loadNotebook may. Any exception is logged, reported and turned into null.
         */
        public static NotebookInfo fetch(final String notebookNameOrGuid, final Account account) {
            try {
                final String resolvedName = TextUtils.isEmpty(notebookNameOrGuid)
                        ? account.getInfo().getDefaultNotebookGuid()
                        : notebookNameOrGuid;
                return new NotebookInfoLoader(resolvedName, account).call();
            } catch (Exception e) {
                LOGGER.logError("NotebookInfo is null, even default notebook wasn't found", null);
                ErrorReporter.report(e);
            }

            return null;
        }

        public String getNotebookGuid() {
            return mNotebookGuid;
        }

        public String getNotebookName() {
            return mNotebookName;
        }

        public boolean isLinked() {
            return mLinked;
        }

        /**
         * The write order guid, name, linked, business (booleans as byte 1 or 0) must match the
         * read order in createFromParcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            DialogHelper.writeString(dest, mNotebookGuid);
            DialogHelper.writeString(dest, mNotebookName);
            dest.writeByte((byte) (mLinked ? 1 : 0));
            dest.writeByte((byte) (mBusiness ? 1 : 0));
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            @Override
            public Object createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the reads follow the order
                // writeToParcel used.
                return new NotebookInfo(
                        DialogHelper.readString(in),
                        DialogHelper.readString(in),
                        1 == in.readByte(),
                        1 == in.readByte());
            }

            @Override
            public Object[] newArray(int size) {
                return new NotebookInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Collects the arguments onViewCreated reads; keys left unset get the defaults applied there.
     */
    public static class ArgsBuilder {

        private final Bundle args = new Bundle();
        private Class<? extends QuickSendFragment> fragmentClass = QuickSendFragment.class;

        /**
         * Instantiates the chosen class through its no-argument constructor, falling back to a
         * plain QuickSendFragment if that throws, then attaches the arguments.
         */
        public QuickSendFragment build() {
            QuickSendFragment instance = null;
            try {
                instance = fragmentClass.newInstance();
            } catch (Exception e) {
                LOGGER.logError(e.getMessage(), e);
                instance = new QuickSendFragment();
            }
            instance.setArguments(args);
            return instance;
        }

        public ArgsBuilder setFragmentClass(@NonNull final Class<? extends QuickSendFragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public ArgsBuilder setShowShareButton(boolean show) {
            args.putBoolean(KEY_SHOW_SHARE_BUTTON, show);
            return this;
        }

        public ArgsBuilder setShowTags(boolean show) {
            args.putBoolean(KEY_SHOW_TAGS, show);
            return this;
        }

        public ArgsBuilder setSelectedNotebookGuid(String guid) {
            args.putString(KEY_SELECTED_NOTEBOOK_GUID, guid);
            return this;
        }

        public ArgsBuilder setToastWithNotebookName(@StringRes int resId) {
            args.putInt(KEY_TOAST_WITH_NOTEBOOK_NAME, resId);
            return this;
        }

        /**
         * The flag picks which toast key is set; giving only one is enough, because onViewCreated
         * copies it to the other.
         */
        public ArgsBuilder setToast(@Nullable String toast, boolean checked) {
            args.putString(checked ? KEY_TOAST_CHECKED : KEY_TOAST_UNCHECKED, toast);
            return this;
        }

        public ArgsBuilder setTags(ArrayList<String> tags) {
            args.putStringArrayList(KEY_TAGS, tags);
            return this;
        }

        /**
         * Null or empty text hides the checkbox row, and the checked value is then ignored.
         */
        public ArgsBuilder setCheckBox(@Nullable String checkBoxText, boolean checked) {
            args.putString(KEY_CHECK_BOX_TEXT, checkBoxText);
            args.putBoolean(KEY_CHECK_BOX_CHECKED, checked);
            return this;
        }

        /**
         * A non-empty title or message shows the education panel and suppresses the auto-hide
         * timer.
         */
        public ArgsBuilder setEducation(@Nullable String title, @Nullable String message) {
            args.putString(KEY_EDUCATION_TITLE, title);
            args.putString(KEY_EDUCATION_MESSAGE, message);
            return this;
        }
    }

    /**
     * Argument keys shared by ArgsBuilder and onViewCreated; they are separate from the field-name
     * keys the saver uses.
     */
    private static final String KEY_SHOW_SHARE_BUTTON = "KEY_SHOW_SHARE_BUTTON";
    private static final String KEY_SHOW_TAGS = "KEY_SHOW_TAGS";
    private static final String KEY_SELECTED_NOTEBOOK_GUID = "KEY_SELECTED_NOTEBOOK_GUID";
    private static final String KEY_TAGS = "KEY_TAGS";

    private static final String KEY_TOAST_WITH_NOTEBOOK_NAME = "KEY_TOAST_WITH_NOTEBOOK_NAME";
    private static final String KEY_TOAST_CHECKED = "KEY_TOAST_CHECKED";
    private static final String KEY_TOAST_UNCHECKED = "KEY_TOAST_UNCHECKED";

    private static final String KEY_CHECK_BOX_CHECKED = "KEY_CHECK_BOX_CHECKED";
    private static final String KEY_CHECK_BOX_TEXT = "KEY_CHECK_BOX_TEXT";

    private static final String KEY_EDUCATION_TITLE = "KEY_EDUCATION_TITLE";
    private static final String KEY_EDUCATION_MESSAGE = "KEY_EDUCATION_MESSAGE";
}
