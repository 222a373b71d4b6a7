/*
 * Dialog-style activity for writing a quick note with a title and body, with an optional choice of
 * target account. Its auto-saving base stores and restores the draft through getFieldKeys,
 * buildSaveState and restoreSaveState, which map the two edit fields to the TITLE and CONTENT
 * keys. Text changes enable saving only when either field has text. Save and cancel go to saveNote
 * and cancelAndClose through listener classes. Account choices go through AccountSelectedListener,
 * whose notebook picker returns here in onActivityResult. onCreate finishes at once when the
 * current account is not signed in.
 */
package com.evernote.ui.dialog;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import app.log.AppLogger;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.font.FontFamily;
import com.evernote.client.Account;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.preferences.QuickNotePreferences.QuickNoteKey;
import com.evernote.preferences.QuickNotePreferences.QuickNoteValues;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.util.ActivityHelper;
import com.evernote.util.EditTextUtil;
import com.evernote.util.Global;
import com.evernote.widget.AccountSpinnerAdapter;
import com.obnevio.lightnote.R;

public class QuickNoteDialogActivity extends AutoSavingNoteActivity implements TextWatcher{

    protected static final AppLogger logger = new AppLogger("QuickNoteDialogActivity", null);


    static {
        // Runs once when the class loads, before any instance is created.
        Evernote.ensureInitialized();
    }

    private LinearLayout dialogLayout;
    ScrollView scrollView;
    private EditText titleEdit;
    protected EditText contentEdit;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Package-visible so that AccountSelectedListener can read positions and reset the selection.
     */
    AccountSpinnerAdapter accountAdapter;
    Spinner accountSpinner;

    @Override
    protected QuickNoteKey[] getFieldKeys() {
        return new QuickNoteKey[]{QuickNoteKey.TITLE, QuickNoteKey.CONTENT};
    }

    @Override
    protected QuickNoteValues buildSaveState() {
        QuickNoteValues noteValues = new QuickNoteValues();
        // The fields stay null when onCreate finished early, so each one is checked.
        if (titleEdit != null) {
            noteValues.setValue(QuickNoteKey.TITLE, titleEdit.getText().toString());
        }
        if (contentEdit != null) {
            noteValues.setValue(QuickNoteKey.CONTENT, contentEdit.getText().toString());
        }
        return noteValues;
    }

    @Override
    protected boolean isContentEmpty() {
        // Empty only when both fields are empty or missing. For example, a title of "" with
        // content "x" gives false.
        if (titleEdit != null && titleEdit.getText().length() != 0) {
            return false;
        }
        return contentEdit == null || contentEdit.getText().length() == 0;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The text listeners are attached in onCreate after saveButton is assigned, so it is set
        // by the time this runs.
        saveButton.setEnabled(!isContentEmpty());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_note_dialog_layout;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void restoreSaveState(QuickNoteValues noteValues) {
        // Missing keys come back as "".
        String title = noteValues.getStringValue(QuickNoteKey.TITLE, "");
        String content = noteValues.getStringValue(QuickNoteKey.CONTENT, "");
        if (!ActivityHelper.shouldSkipFocus(this)) {
            // Focus goes to the title only when the title is empty but the body has text;
            // otherwise it goes to the body. Both are skipped when ActivityHelper says focus
            // should not be taken.
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                titleEdit.requestFocus();
            } else {
                contentEdit.requestFocus();
            }
        }
        EditTextUtil.setTextAndSelectToEnd(titleEdit, title);
        EditTextUtil.setTextAndSelectToEnd(contentEdit, content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 is the request code AccountSelectedListener uses for the business notebook picker.
        // The requested position is bounds-checked before selecting.
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            int accountPosition = accountAdapter.getRequestedPosition();
            if (accountPosition >= 0 && accountPosition < accountAdapter.getCount()) {
                accountSpinner.setSelection(accountPosition);
            }
        } else {
            // Any other request or result is left to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogLayout != null) {
            // update margins
            int marginSide = (int) getResources().getDimension(R.dimen.quick_note_widget_sides_margin);
            // update min height
            int minHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_min_dlg_height);
            // Assumes the dialog sits in a FrameLayout. Values are re-read from dimension
            // resources, which can differ per configuration such as orientation, and
            // setLayoutParams applies the new margins.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
            layoutParams.leftMargin = marginSide;
            layoutParams.rightMargin = marginSide;
            dialogLayout.setLayoutParams(layoutParams);
            dialogLayout.setMinimumHeight(minHeight);
        }
        // update text max height
        if (contentEdit != null) {
            int maxHeight = (int) getResources().getDimension(R.dimen.quick_note_widget_max_text_height);
            contentEdit.setMaxHeight(maxHeight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When the account is not signed in, the activity finishes before any view field is
        // assigned or any listener is attached.
        if (!getAccount().isSignedIn()) {
            logger.logError("Current account not signed in", null);
            finish();
        } else {
            // Counted only on a fresh launch through the widget action, not on recreation, where
            // savedInstanceState is non-null.
            if (savedInstanceState == null && isQuickNoteIntent(intent)) {
                AnalyticsTracker.trackEvent("notification", "quick_note_widget", "opened", 0);
            }
            dialogLayout = (LinearLayout) findViewById(R.id.date_picker_dialog);
            scrollView = (ScrollView) findViewById(R.id.scrollview);
            scrollView.setVisibility(View.VISIBLE);
            // set views field
            titleEdit = findViewById(R.id.title);
            contentEdit = findViewById(R.id.message);
            saveButton = (Button) findViewById(R.id.positiveButton);
            cancelButton = (Button) findViewById(R.id.negativeButton);

            // set account spinner
            accountSpinner = (Spinner) findViewById(R.id.account_spinner);
            accountAdapter = new AccountSpinnerAdapter(this, Global.accountManager().getAccounts(false),
                    R.layout.account_spinner_item_personal_quick_note, R.layout.account_spinner_item_personal_dropdown,
                    R.layout.account_spinner_item_business_quick_note, R.layout.account_spinner_item_business_dropdown);
            accountSpinner.setAdapter(accountAdapter);
            // set multi-line for title edit text
            titleEdit.setHorizontallyScrolling(false);
            titleEdit.setMaxLines(Integer.MAX_VALUE);
            // set button typeface
            Typeface typeface = FontFamily.ROBOTO_MEDIUM.getTypeface(this);
            saveButton.setTypeface(typeface);
            cancelButton.setTypeface(typeface);
            // set editable values
            Account account = Global.accountManager().getAccount(AppPrefs.QUICK_NOTE_ACCOUNT.value());
            accountSpinner.setSelection(accountAdapter.getPosition(account));
            // Optional hints come from intent extras; when an extra is absent, the layout's own
            // hint stays.
            String hint = intent.getStringExtra("EXTRA_TITLE_HINT");
            if (hint != null) {
                titleEdit.setHint(hint);
            }
            hint = intent.getStringExtra("EXTRA_TEXT_HINT");
            if (hint != null) {
                contentEdit.setHint(hint);
            }
            // set listeners
            int i;
            //show accountspinner or not
            if (!isQuickNoteIntent(intent) || !getAccount().isSignedIn() || !Global.accountManager().hasMultipleAccounts()) {
                i = View.GONE;
            } else {
                i = View.VISIBLE;
            }
            accountSpinner.setVisibility(i);
            titleEdit.addTextChangedListener(this);
            contentEdit.addTextChangedListener(this);
            contentEdit.setOnTouchListener(new QuickNoteTouchListener(this));
            titleEdit.setOnEditorActionListener(new QuickNoteEditorActionListener(this));
            saveButton.setOnClickListener(new PositiveClickListener(this));
            cancelButton.setOnClickListener(new NegativeClickListener(this));
            accountSpinner.setOnItemSelectedListener(new AccountSelectedListener(this));
        }
    }

    protected final boolean isQuickNoteIntent(Intent intent) {
        // A null intent gives false; otherwise the action must match exactly.
        return intent != null ? "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction()) : false;
    }

    @Override
    protected void onNoteSkipped() {
    }

    @Override
    public String getGAName() {
        return "QuickNoteDialogActivity";
    }
}
