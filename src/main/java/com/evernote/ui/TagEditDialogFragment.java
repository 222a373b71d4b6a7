/*
 * Lets the user pick tags for one note or for several notes in a dialog, and then either returns
 * the tags to the caller or saves them. onCreate reads the arguments that TagEditActivity copied:
 * with no note count, the passed tags become both originalTags and the starting selectedTags; with
 * a count, the selection starts empty and each note's old tags stay in the arguments.
 * onCreateDialog builds the view, wires the bubble field, list and buttons, and restores saved
 * state; typed entries are validated before they are added, and deleting a bubble removes its tag.
 * On OK the selection is returned as a TAGS extra or written to the notes, while cancel and back
 * ask for confirmation when there are unsaved changes. Smart tags are read from and written to
 * AccountPrefs by note guid, and refreshed by RxBus events between the register in onCreate and
 * the unregister in onDestroy.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.log.AppLogger;
import app.note.SharingRestrictions;

import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.tags.SmartTagUtil;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ToastUtils;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.provider.ProviderQuery;
import com.obnevio.lightnote.R;
import com.obnevio.paywall.dialog.AiPackPayWallController;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.rxbus.RxBusThreadMode;
import com.obnevio.utils.AccountPrefs;

import converter.CursorConverter;
import bus.RxBus;
import callback.TagSelectionListener;
import validation.TagNameValidator;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Allows user to pick tags associated with their notes/notebooks. Simple implementation that maintains a pick list of tags and a add new tag
 * field.
 */
public class TagEditDialogFragment extends EvernoteDialogFragment
{
    protected static final AppLogger logger = AppLogger.forClass(TagEditDialogFragment.class);

    /**
     * Argument keys are written by TagEditActivity.onCreate and read in onCreate and onClick; the
     * string values must match on both sides.
     */
    static final String ARG_NOTE_GUID = "GUID";

    static final String ARG_TAG_LIST = "TAG_LIST";

    static final String ARG_LINKED_NOTES_GUID = "LINKED_NOTEBOOK_GUID";

    static final String ARG_UPDATE_TAGS = "UPDATE_TAGS";

    /**
     * Prefix of the per-note old-tag lists: index i in the guid list pairs with key
     * OLD_TAGS_PREFIX_ + i, e.g. OLD_TAGS_PREFIX_0 for the first guid.
     */
    static final String ARG_OLD_TAGS_PREFIX = "OLD_TAGS_PREFIX_";

    static final String ARG_HAS_SMART_TAG_FEATURE = "HAS_SMART_TAG_FEATURE";

    static final String ARG_NOTE_COUNT = "NOTE_COUNT";

    static final String ARG_NOTE_GUID_LIST = "NOTE_GUID_LIST";

    /**
     * Saved-state keys: onSaveInstanceState writes both, and onCreateDialog reads them back, where
     * a saved list replaces the selection built from the arguments.
     */
    private static final String STATE_TAG_LIST = "SI_TAG_LIST";

    private static final String STATE_SPINNER_OPEN = "SI_IS_LIST_OPEN";

    // Tags that already exist
    protected List<String> existingTags;

    // Tracking
    protected String trackingContext;

    protected TextView toggleListView;

    LinearLayout listTitleContainer;

    /**
     * Guids of the notes edited together. The list is filled only when noteCount is not -1, and
     * its order matches the OLD_TAGS_PREFIX_ indices.
     */
    private ArrayList<String> noteGuids;

    // Removes a tag from the selection when its bubble is deleted:
    private final BubbleField.ActionListener<String> bubbleFieldListener = new BubbleField.ActionListener<String>() {

        @Override
        public void onItemAction(String item, View view)
        {
            // Removes the deleted bubble's tag from the selection by a case-insensitive match,
            // then pushes the selection back so the bubbles and the list stay in step.
            removeSelectedTag(item);
            refreshTagViews();
        }
    };

    // Adds the typed tag on the IME "next" action:
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            switch (actionId) {
                // Consumes only the "next" action; any other action returns false so the field's
                // default handling runs.
                case EditorInfo.IME_ACTION_NEXT:
                    onTagEntered(v);
                    return true;
                default:
                    break;
            }

            return false;
        }
    };

    // Field for entering new tags
    protected BubbleField<String> tagBubbleField;

    protected LinearLayout smartTagsLayoutContainer;

    protected LinearLayout smartTagWrapper;

    protected LinearLayout smartTagPaywallContainer;

    protected ListView suggestionList;

    protected LinearLayout smartTagFetcher;

    // The adapter for the overall list:
    protected TagListAdapter listAdapter;

    // The selected tags:
    protected ArrayList<String> selectedTags;

    // Original tags when initializing:
    private ArrayList<String> originalTags;

    // The guid of the note, if applicable:
    private String noteGuid;

    protected String linkedNotebookGuid;

    /** The name of the shared notebook the note is in, for the dialog's title. */
    protected String extraTag;

    protected SharingRestrictions tagPolicy;

    protected String filterText;

    protected BubbleField<String> smartTagBubbleField;

    protected FrameLayout smartTagFrame;

    protected ImageView smartTagBackground;

    public List<String> smartTags = new ArrayList<String>();

    private SmartTagUtil smartTagUtil;

    /**
     * The default of true is always overwritten in onCreate from ARG_HAS_SMART_TAG_FEATURE, which
     * reads as false when the argument is absent.
     */
    private boolean hasSmartTagFeature = true;

    /**
     * Bound to the looper of the thread that constructed the fragment; stopRotateAnimation posts
     * through it, so the animation is touched on that thread even when the IO-thread event handler
     * asks to stop it.
     */
    public Handler handler = new Handler();

    // Whether the tags are saved to the note(s) on OK instead of being returned to the caller.
    private boolean updateTags;

    // The number of notes sharing this tagSet. If only single note, then this is set to -1:
    private int noteCount;

    // keep track of if we should show list or not:
    protected boolean listOpen;

    // Handles the back key: asks before discarding changes, otherwise closes
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Back with changed tags, or with text still typed in the field, asks for confirmation
            // through dialog id 1; otherwise the activity finishes without a result being set
            // here.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                Editable s = tagBubbleField.getEditableText();
                // display the dialog and have the user handle
                if (hasChanges() || !TextUtils.isEmpty(s)) {
                    activity.betterShowDialog(1);
                } else {
                    activity.finish();
                }
                // indicate this method handles the back key only
                return true;
            }

            return false;
        }
    };

    // rotate animation
    private RotateAnimation rotateAnimation;

    protected final TagSelectionListener<String> listType = new TagSelection(this);

    /** Lets the tag list tell which of its tags the dialog has picked. */
    static final class TagSelection implements TagSelectionListener<String> {
        final TagEditDialogFragment outer;

        TagSelection(TagEditDialogFragment outer) {
            this.outer = outer;
        }
    }

    private void stopRotateAnimation()
    {
        // The null check runs when the posted task executes, not at post time; cancel stops a
        // running spin and reset returns the view to its start angle.
        handler.post(() -> {
            if (rotateAnimation != null) {
                rotateAnimation.cancel();
                rotateAnimation.reset();
            }
        });
    }

    public static void onAutoTagsButtonClick(TagEditDialogFragment tagEditDialogFragment, View.OnClickListener onClickListener, View view)
    {
        AnalyticsTracker.trackEvent("auto_tags", "auto_tags_button", "click_auto_tags_button", null);

        // With the trial used up, the click goes to the same listener that is attached to the
        // paywall container, instead of generating tags.
        if (tagEditDialogFragment.smartTagUtil.isTrialExhausted()) {
            onClickListener.onClick(view);
            return;
        }

        // The spinner starts only when generateSmartTags reports true; the result arrives later
        // through onSmartTagFetched, which stops the spinner on every path.
        final boolean generated = tagEditDialogFragment.smartTagUtil.generateSmartTags();
        if (generated) {
            if (tagEditDialogFragment.rotateAnimation == null) {
                // Built once and then reused: a full turn about the view's centre at 1000 ms per
                // turn, restarted 10 more times, so at most 11 turns (about 11 s) unless an event
                // stops it first.
                tagEditDialogFragment.rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                tagEditDialogFragment.rotateAnimation.setDuration(1000);
                tagEditDialogFragment.rotateAnimation.setRepeatMode(Animation.RESTART);
                tagEditDialogFragment.rotateAnimation.setRepeatCount(10);
                tagEditDialogFragment.rotateAnimation.setInterpolator(new LinearInterpolator());
            }
            tagEditDialogFragment.smartTagBackground.startAnimation(tagEditDialogFragment.rotateAnimation);
        }

    }

    protected void handleCancel()
    {
        // Unlike the back key, text typed but not yet added does not count here; with no tag
        // changes, the activity finishes with result 1001.
        if (hasChanges()) {
            // display the dialog and have the user handle
            activity.betterShowDialog(1);
        } else {
            activity.setResult(1001, null);
            activity.finish();
        }
    }

    /**
     * A case-insensitive check for whether the provided tag is in the list of selected tags
     *
     * @param tag target tag to check for
     * @return true if already in {@link #selectedTags}
     */
    protected boolean containsSelectedTag(String tag)
    {
        // Null or empty input returns false before the loop; otherwise the match ignores case, so
        // "Work" matches a selected "work".
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        for (String t : selectedTags) {
            if (tag.equalsIgnoreCase(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check for whether user made any changes to the originally shared tags or not
     *
     * @return true if there have been any tags added to / removed from the original tags
     */
    protected boolean hasChanges()
    {
        // When several notes are edited, any selection at all counts as a change, because
        // originalTags is empty there and the selected tags are added to each note on OK.
        if (noteCount > 1 && selectedTags != null && selectedTags.size() > 0) {
            return true;
        }
        // Different sizes count as a change; with equal sizes, each original tag must still be
        // selected, ignoring case. Example: original [a, b] with selected [A, b] gives false,
        // while selected [a, c] gives true because b is missing.
        if (originalTags != null && selectedTags != null && originalTags.size() != selectedTags.size()) {
            return true;
        }
        if (!CollectionUtils.isEmptyCollection(originalTags)) {
            for (String tag : originalTags) {
                if (!containsSelectedTag(tag)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A removal method for removing tags from the selected tags:
     *
     * @param tagName name of the tag to remove
     */
    protected void removeSelectedTag(String tagName)
    {
        // Only the first case-insensitive match is removed and tracked; a name that matches
        // nothing leaves both the list and the tracking untouched.
        Iterator<String> it = selectedTags.iterator();
        while (it.hasNext()) {
            if (tagName.equalsIgnoreCase(it.next())) {
                AnalyticsTracker.trackAction("note-tagged", trackingContext, "tag_removed");
                it.remove();
                break;
            }
        }
    }

    /**
     * Pushes the selected and smart tags to their bubble fields and refreshes the list.
     */
    protected void refreshTagViews()
    {
        // The main field is shown collapsed and the smart-tag field expanded; the smart-tag field
        // exists only when onCreateDialog built the smart-tag section.
        tagBubbleField.setItems(selectedTags);
        tagBubbleField.setCollapsed(true);

        if (smartTagBubbleField != null) {
            smartTagBubbleField.setItems(smartTags);
            smartTagBubbleField.setCollapsed(false);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        switch (requestCode) {
            // Request code 1100 finishes the activity only on RESULT_OK; any other result leaves
            // the dialog open.
            case 1100:
                if (resultCode == Activity.RESULT_OK) {
                    activity.finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(DialogInterface parent, int id)
    {
        switch (id) {
            case DialogInterface.BUTTON_POSITIVE: {
                // Add the text from our dialog box first in case the user forgot to hit the
                // add tag button
                String value = tagBubbleField.getEditableText().toString().trim();
                // A rejected value shows its toast from validateTag and is dropped, so it is not
                // part of the result built below.
                if (!TextUtils.isEmpty(value)) {
                    if (validateTag(value)) {
                        addTag(value);
                    }
                    // always clear the field, whether it succeeded or not:
                    tagBubbleField.setText("");
                }

                // If we're not automatically updating the tags with the saved note, add them to the intent
                if (!updateTags) {
                    // Without updateTags, the selection goes back to the caller as the TAGS string
                    // list with RESULT_OK, and nothing is written to notes here.
                    Intent data = new Intent();
                    data.putStringArrayListExtra("TAGS", selectedTags);
                    activity.setResult(Activity.RESULT_OK, data);
                } else if (noteGuid != null) {
                    // we just have a single note, so either create or delete these tags on the single note:
                    activity.getAccount().getWorkspaceProvider().updateNoteTags(activity, noteGuid, originalTags, selectedTags, linkedNotebookGuid);
                } else {
                    // If we have multiple notes, we need apply our new tags to the old tags of each
                    // note independently. So, let's loop through our noteGuid list and save our new tags
                    // to each note along with the old tags that were on that note.
                    int i = 0;
                    // Each guid's old list is read from the arguments at the same index. The new
                    // set is the selection plus those old tags, so no old tag is left out of it.
                    // E.g. selection [x] with old tags [a] for note 0 passes [a] as the previous
                    // set and [x, a] as the new one.
                    Bundle args = getArguments();
                    for (String guid : noteGuids) {
                        ArrayList<String> oldTags = args.getStringArrayList(ARG_OLD_TAGS_PREFIX + i);
                        ArrayList<String> mergedTags = (ArrayList<String>) selectedTags.clone();
                        mergedTags.addAll(oldTags);
                        activity.getAccount().getWorkspaceProvider().updateNoteTags(activity, guid, oldTags, mergedTags, linkedNotebookGuid);
                        i++;
                    }
                }

                // We finish the activity regardless of whether we update the selected tags or not.
                activity.finish();
                break;
            }
            case DialogInterface.BUTTON_NEGATIVE:
                // This path is reached only while the cancel button keeps its default listener;
                // onShow replaces that listener with one that also calls handleCancel.
                handleCancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // Without arguments, the host activity is finished at once and no other fields are
        // initialised.
        if (extras == null) {
            logger.logInfo("onCreate()::bundle is empty", null);
            activity.finish();
            return;
        }

        // -1 means a single note: the selection starts as a copy of the passed tags, so later
        // edits can be compared with originalTags. Any other count starts both lists empty, since
        // each note's own tags are read on OK from the OLD_TAGS_PREFIX_ arguments.
        noteCount = extras.getInt(ARG_NOTE_COUNT, -1);
        if (noteCount == -1) {
            // only 1 note:
            trackingContext = "edit_note_tags";
            // get the note guid if available:
            noteGuid = extras.getString(ARG_NOTE_GUID);

            originalTags = new ArrayList<String>();
            ArrayList<String> extrasList = extras.getStringArrayList(ARG_TAG_LIST);
            if (extrasList != null) {
                originalTags.addAll(extrasList);
            }
            selectedTags = new ArrayList<String>(originalTags);
        } else {
            trackingContext = "notes_selected_menu";
            noteGuids = extras.getStringArrayList(ARG_NOTE_GUID_LIST);
            if (noteGuids == null) {
                noteGuids = new ArrayList<String>();
            }
            selectedTags = new ArrayList<String>();
            originalTags = new ArrayList<String>();
        }

        hasSmartTagFeature = extras.getBoolean(ARG_HAS_SMART_TAG_FEATURE);
        if (hasSmartTagFeature) {
            // Smart tags cached for this note guid are shown right away; onDismiss writes the list
            // back under the same key.
            final ArrayList<String> tags = AccountPrefs.getObjectList(noteGuid);
            if (tags != null) {
                smartTags.addAll(tags);
            }
        }
        // Are we dealing with a business notebook?
        linkedNotebookGuid = extras.getString(ARG_LINKED_NOTES_GUID);

        // The suggestion list starts open; a saved state may override this in onCreateDialog.
        listOpen = true;

        updateTags = extras.getBoolean(ARG_UPDATE_TAGS);

        // Registered here and unregistered in onDestroy, so onSmartTagFetched receives events
        // while the fragment lives.
        RxBus.getDefault().register(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        String title = activity.getString(R.string.redesign_edit_tags_title);
        String subtitle = activity.getString(R.string.redesign_edit_tags_subtitle);
        int titleSize = activity.getResources().getDimensionPixelSize(R.dimen.size_18_sp);
        int subtitleSize = activity.getResources().getDimensionPixelSize(R.dimen.size_12_sp);

        // spans
        SpannableString titleSpannableString = new SpannableString(title);
        // The title and the subtitle each get their own size and colour spans, and are then joined
        // with a space into one title text.
        titleSpannableString.setSpan(new AbsoluteSizeSpan(titleSize), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        titleSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_33)), 0, title.length(),
                0);

        SpannableString subTitleSpannableString = new SpannableString(subtitle);
        subTitleSpannableString.setSpan(new AbsoluteSizeSpan(subtitleSize), 0, subtitle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        subTitleSpannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_a6)), 0, subtitle.length(),
                0);

        alert.setTitle(TextUtils.concat(titleSpannableString, " ", subTitleSpannableString));

        View parent = activity.getLayoutInflater().inflate(R.layout.tag_edit_layout, null);

        alert.setView(parent);

        // Initialize the tag text bubble:
        tagBubbleField = (BubbleField<String>) parent.findViewById(R.id.bubble_field);
        tagBubbleField.setItems(selectedTags);

        // Getting references to the two main parts of the screen:
        listTitleContainer = (LinearLayout) parent.findViewById(R.id.list_title_container);

        suggestionList = (ListView) parent.findViewById(R.id.list);

        toggleListView = (TextView) parent.findViewById(R.id.toggle_list);
        // The underlined prompt is set only for personal tags; if building the span throws, the
        // plain string resource is used instead.
        if (linkedNotebookGuid == null) {
            try {
                String toggleListViewText = activity.getString(R.string.select_personal_tags);
                SpannableString content = new SpannableString(toggleListViewText);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                toggleListView.setText(content);
            } catch (Exception e) {
                toggleListView.setText(R.string.select_personal_tags);
            }
        }

        smartTagWrapper = (LinearLayout) parent.findViewById(R.id.smart_tag_wrapper);
        // The smart-tag section is built only when the argument enables it and
        // EditionHelper.isChinaEdition() holds. Otherwise the section is hidden and
        // smartTagBubbleField stays null, which is why the later code checks it for null.
        if (hasSmartTagFeature && com.evernote.util.EditionHelper.isChinaEdition()) {
            smartTagWrapper.setVisibility(View.VISIBLE);
            smartTagBubbleField = (BubbleField<String>) parent.findViewById(R.id.smart_bubble_field);
            smartTagPaywallContainer = (LinearLayout) parent.findViewById(R.id.smart_tag_paywall_container);
            smartTagsLayoutContainer = (LinearLayout) parent.findViewById(R.id.smart_tags_layout_container);
            View.OnClickListener onClickListener = new TagEditDialogClickListener(this);
            TagEditSuggestionListener suggestionListener = new TagEditSuggestionListener(this, onClickListener);

            smartTagUtil = new SmartTagUtil(false, noteGuid, !TextUtils.isEmpty(linkedNotebookGuid));
            View.OnClickListener autoTagsClickListener = v -> onAutoTagsButtonClick(this, onClickListener, v);

            // No cached smart tags together with an exhausted trial shows only the paywall.
            // Otherwise the tag area is shown, with the fetch prompt while the list is empty and
            // the generate button once tags exist.
            if (smartTags.size() == 0 && smartTagUtil.isTrialExhausted()) {
                smartTagPaywallContainer.setVisibility(View.VISIBLE);
                smartTagsLayoutContainer.setVisibility(View.GONE);
                smartTagPaywallContainer.setOnClickListener(onClickListener);
            } else {
                AnalyticsTracker.trackEvent("auto_tags", "auto_tags_consequence", "show_consequence", null);
                smartTagPaywallContainer.setVisibility(View.GONE);
                smartTagsLayoutContainer.setVisibility(View.VISIBLE);
                smartTagFrame = parent.findViewById(R.id.smart_tag);
                smartTagBackground = parent.findViewById(R.id.smart_tag_bg);
                ImageView smartTagForeground = parent.findViewById(R.id.smart_tag_fg);
                smartTagFetcher = parent.findViewById(R.id.smart_tag_fetcher);
                if (smartTags.size() == 0) {
                    smartTagFetcher.setVisibility(View.VISIBLE);
                    smartTagFrame.setVisibility(View.GONE);
                } else {
                    smartTagFetcher.setVisibility(View.GONE);
                    smartTagFrame.setVisibility(View.VISIBLE);
                }
                // The fetch prompt gets the generate click wrapped in a TagEditViewSwitchListener,
                // while the generate button calls it directly.
                smartTagFetcher.setOnClickListener(new TagEditViewSwitchListener(this, autoTagsClickListener));
                smartTagFrame.setOnClickListener(autoTagsClickListener);

                smartTagBubbleField.setTextHint("");
                smartTagBubbleField.setItems(smartTags);
                smartTagBubbleField.setCollapsed(false);
                smartTagBubbleField.setActionListener(suggestionListener);
            }
        } else {
            smartTagWrapper.setVisibility(View.GONE);
        }

        alert.setPositiveButton(R.string.ok, this);
        alert.setNegativeButton(R.string.cancel, this);

        /*
         * Start loading up the available tags in the background
         */
        new Thread(new LoadTagsRunnable(this)).start();

        toggleListView.setOnClickListener(new TagEditShowListener(this));

        /*
         * When tags are deleted from the main bubble field, remove them from the selected set:
         */
        tagBubbleField.setActionListener(bubbleFieldListener);

        /*
         * Adds the typed tag on the IME action:
         */
        tagBubbleField.setOnEditorActionListener(editorActionListener);

        tagBubbleField.setOnKeyListener(new TagInputKeyListener(this));

        tagBubbleField.addChangeListener(new TagEditTextWatcher(this));

        tagBubbleField.setOnItemClickListener(new TagEditItemClickListener(this));

        suggestionList.setOnItemClickListener(new TagEditDialogItemClickListener(this));

        // A saved selection replaces the one built from the arguments, so tags picked before a
        // rotation survive; a missing saved open flag reads as false.
        if (savedInstanceState != null) {
            listOpen = savedInstanceState.getBoolean(STATE_SPINNER_OPEN, false);
            ArrayList<String> tagList = savedInstanceState.getStringArrayList(STATE_TAG_LIST);
            if (tagList != null) {
                selectedTags = tagList;
                tagBubbleField.setItems(selectedTags);
            }
        }
        // An open list hides the toggle link and shows the list together with its title.
        if (listOpen) {
            toggleListView.setVisibility(View.GONE);
            suggestionList.setVisibility(View.VISIBLE);
            listTitleContainer.setVisibility(View.VISIBLE);
        }
        alert.setOnKeyListener(keyListener);
        // With cancelling turned off, back reaches keyListener instead of dismissing the dialog,
        // and touches outside are ignored as set below.
        alert.setCancelable(false);

        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(
                new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // The buttons exist only once the dialog is shown, hence the styling in
                        // onShow and the null checks.
                        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        if (ok != null) {
                            ok.setTextColor(getResources().getColor(R.color.redesign_color_green));
                        }

                        Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                        if (cancel != null) {

                            ViewGroup buttonBar = (ViewGroup) cancel.getParent();

                            cancel.setTextColor(getResources().getColor(R.color.redesign_color_green));
                            if (buttonBar != null) {
                                buttonBar.setBackgroundColor(getResources().getColor(R.color.white));
                            }

                            // Replacing the button's click listener stops AlertDialog from
                            // dismissing itself on cancel, so the dialog stays up while
                            // handleCancel asks for confirmation.
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    handleCancel();
                                }
                            });
                        }
                    }
                });

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if(getShowsDialog() && getDialog() != null) {
            // Makes the window resize for the soft keyboard, so the keyboard does not cover the
            // field and the list.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        if (suggestionList != null) {
            // Detaching the adapter drops the list's reference to it before destruction; the
            // unregister call pairs with the register in onCreate.
            suggestionList.setAdapter(null);
        }
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        // Persists the current smart tags under the note guid, which onCreate and
        // onSmartTagFetched read back.
        AccountPrefs.putObjectList(Evernote.getAppContext(), noteGuid, smartTags);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AnalyticsTracker.trackScreen("/tagPicker");

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putStringArrayList(STATE_TAG_LIST, selectedTags);
        outState.putBoolean(STATE_SPINNER_OPEN, listOpen);
        super.onSaveInstanceState(outState);
    }

    @RxBusSubscribe(threadMode = RxBusThreadMode.IO)
    @WorkerThread
    public void onSmartTagFetched(SmartTagUtil.SmartTagEvent smartTagEvent) {
        // An event is ignored when it is null, marked auto, or for another guid (two null guids
        // count as equal); every early exit stops the spinner.
        if (smartTagEvent == null || smartTagEvent.auto || !TextUtils.equals(smartTagEvent.guid, noteGuid)) {
            stopRotateAnimation();
            return;
        }
        if (smartTagEvent.reachLimit) {
            stopRotateAnimation();
            // At the limit, the smart-tags paywall dialog is shown in the child fragment manager.
            AiPackPayWallController.INSTANCE.showSmartTagsDialog(getHostActivity(), getChildFragmentManager());
            return;
        }
        if (smartTagEvent.error) {
            stopRotateAnimation();
            return;
        }
        // The Single reads the saved list on the calling IO thread, turning a missing list into an
        // empty one, and observeOn moves the update of smartTags and the bubble field to the main
        // thread.
        RxJavaPlugins.onAssembly(new SingleCreate<>(new SingleOnSubscribe<ArrayList<String>>() {
            @Override
            public void subscribe(@NonNull SingleEmitter<ArrayList<String>> emitter) throws Exception {
                final ArrayList<String> tags = AccountPrefs.getObjectList(noteGuid);
                emitter.onSuccess(tags != null ? tags : new ArrayList<String>());
            }
        })).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> tags) throws Exception {
                        smartTags.clear();
                        smartTags.addAll(tags);
                        if (smartTagBubbleField != null) {
                            smartTagBubbleField.setItems(smartTags);
                            smartTagBubbleField.setCollapsed(false);
                        }
                        stopRotateAnimation();
                    }
                }, Functions.ON_ERROR_MISSING);

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Color the title divider:
        int dividerId = activity.getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(activity.getResources().getColor(R.color.redesign_color_green));
        }
        int alertTitleId = activity.getResources().getIdentifier("android:id/alertTitle", null, null);
        View alertTitle = getDialog().findViewById(alertTitleId);
        if (alertTitle instanceof TextView) {
            ((TextView) alertTitle).setTypeface(FontFamily.ROBOTO_REGULAR.getTypeface(getContext()));
        }
    }

    protected void addTag(String value)
    {
        // Duplicates are found ignoring case and silently dropped. The tracking label is tag_added
        // when existingTags holds the exact string and tag_created otherwise.
        if (!containsSelectedTag(value)) {
            // tracking whether or not this added value comes from the type-ahead list of from creation
            if (existingTags != null && existingTags.contains(value)) {
                AnalyticsTracker.trackAction("note-tagged", trackingContext, "tag_added");
            } else {
                AnalyticsTracker.trackAction("note-tagged", trackingContext, "tag_created");
            }
            selectedTags.add(value);
        }

    }

    /**
     * Whether another tag may still be added to the note.
     */
    protected boolean canAddMoreTags()
    {
        // already have the max allowed:
        return selectedTags.size() < 100;
    }

    protected boolean validateTag(String value)
    {
        Context context = Evernote.getAppContext();

        // validate the format of the tag name:
        String errorString = TagNameValidator.validateName(activity, value);

        // Check if allowed to create new tags:

        // are we at 100 tags already:
        if (errorString == null) {
            // Checks run in order: the name format, then the 100-tag cap (99 selected passes, 100
            // fails), then, for a linked notebook, whether a new tag may be created. The first
            // error found is kept.
            if (!canAddMoreTags()) {
                errorString = context.getString(R.string.too_many_tags_on_note);
            } else if (linkedNotebookGuid != null) {
                // In a linked notebook a new tag may only be created when the restrictions allow it:
                boolean doesTagExistAlready = (existingTags != null && existingTags.contains(value));
                if (!doesTagExistAlready) {
                    // A tag not in existingTags is rejected when no policy is loaded or when the
                    // policy forbids creating tags.
                    if (tagPolicy == null || tagPolicy.isNoCreateTags()) {
                        errorString = context.getString(R.string.tag_dne);
                    }
                }
            }
        }
        // The error toast shows only while the fragment is attached; the result is true exactly
        // when no error was found.
        if (errorString != null && isAttachedToActivity()) {
            ToastUtils.showToastText(errorString, Toast.LENGTH_SHORT);
        }

        return errorString == null;
    }

    /**
     * Used for processing events in the UI that are essentially "enter pressed"
     *
     * @param view
     */
    protected boolean onTagEntered(TextView view)
    {
        // Always returns true so the event is consumed. Invalid text stays in the field for
        // correcting, unlike the OK path, which clears it.
        String value = view.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        if (validateTag(value)) {
            addTag(value);
            refreshTagViews();
            view.setText("");
        }
        return true;
    }

    protected List<String> queryTags(boolean user)
    {
        ProviderQuery.Builder builder = new ProviderQuery.Builder();

        // Personal tags are queried when there is no linked notebook. Otherwise user=true gives
        // all the business tags of the account, and false gives only this linked notebook's tags.
        // Each query sorts names with a localized collation.
        if (linkedNotebookGuid == null) {
            // Users personal tags, usual case:
            builder.from(ProviderUris.Tags.contentUri)
                    .select("name")
                    .orderBy("name COLLATE LOCALIZED ASC");
        } else {
            if (user) {
                // Query all the business tags for the account
                builder.from(ProviderUris.BusinessTags.contentUri);
            } else {
                // Query just the linked notebook tags
                builder.from(ProviderUris.LinkedTags.contentUri)
                        .where("linked_notebook_guid", linkedNotebookGuid);
            }
            builder.select("name")
                    .orderBy("name COLLATE LOCALIZED ASC");
        }

        // Runs the query for the current account and turns the name column of each row into one
        // string of the list.
        return builder.query(activity.getAccount())
                .asList(CursorConverter.STRING);
    }

}
