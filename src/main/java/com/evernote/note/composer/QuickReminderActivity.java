/*
 * A dialog-style screen for creating a reminder with a title, a due date chosen in a date-time
 * picker, and a notebook. The AutoSavingNoteActivity base drives saving through getFieldKeys,
 * buildSaveState, isContentEmpty and restoreSaveState, and this class answers those hooks from
 * titleField and reminderDate. onCreate finds and wires the views. The OK button stays disabled
 * until the title has text, and the picked date comes back through onActivityResult.
 * restoreSaveState and setReminderDate write to views, so they need the lookups done in onCreate
 * to have run first.
 */
package com.evernote.note.composer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.messages.CardManager;
import com.evernote.messages.PopupProducer;
import com.evernote.preferences.QuickNotePreferences.QuickNoteKey;
import com.evernote.preferences.QuickNotePreferences.QuickNoteValues;
import com.evernote.ui.AutoSavingNoteActivity;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.util.ActivityHelper;
import com.evernote.common.util.ActivityUtils;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

public class QuickReminderActivity extends AutoSavingNoteActivity {

    protected static final AppLogger LOG = AppLogger.forClass(QuickReminderActivity.class);
    /**
     * Read once from app resources when the class loads. The date label is black while no date is
     * set and green once one is.
     */
    private static int greenColor;
    protected static int blackColor;
    protected Button okButton;

    protected EditText titleField;

    protected TextView reminderDatePicker;
    /**
     * Due date in milliseconds as passed through the picker extras. 0 means no date.
     */
    protected long reminderDate;

    protected TextView notebookName;
    private ImageView notebookIcon;
    private View notebookContainer;

    static {
        Resources res = Evernote.getAppContext().getResources();
        greenColor = res.getColor(R.color.quick_reminder_green);
        blackColor = res.getColor(R.color.quick_reminder_black);
    }


    @Override
    protected QuickNoteKey[] getFieldKeys() {
        // The three keys that buildSaveState fills.
        return new QuickNoteKey[]{QuickNoteKey.TITLE, QuickNoteKey.REMINDER_DUE_DATE,
                QuickNoteKey.REMINDER_TASK_ORDER};
    }

    @Override
    protected QuickNoteValues buildSaveState() {

        QuickNoteValues qno = new QuickNoteValues();

        if (titleField != null) {
            qno.setValue(QuickNoteKey.TITLE, titleField.getText().toString());
        }
        qno.setValue(QuickNoteKey.REMINDER_DUE_DATE, reminderDate);

        // Task order is stamped with the current time each time the save state is built.
        // restoreSaveState does not read it back.
        qno.setValue(QuickNoteKey.REMINDER_TASK_ORDER, System.currentTimeMillis());
        return qno;
    }

    @Override
    protected boolean isContentEmpty() {

        // Counts as empty only when the title is blank and no date is set. For example, a date
        // with no title still counts as content.
        return (titleField == null || titleField.getText().length() == 0) && reminderDate == 0;
    }

    @Override
    protected void updateNotebookView() {
        // A null notebookTitle is shown as empty text.
        notebookIcon.setImageResource(isSpaceNotebook ? R.drawable.vd_and_nav_spaces : R.drawable.vd_ic_notebook);
        notebookName.setText(notebookTitle == null ? "" : notebookTitle);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing animation is the shrink-fade instead of
        // the default transition.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }

    @Override
    protected void restoreSaveState(QuickNoteValues qno) {
        // Missing values default to an empty title and date 0, which also turns the date label
        // black.
        titleField.setText(qno.getStringValue(QuickNoteKey.TITLE, ""));
        setReminderDate(qno.getLongValue(QuickNoteKey.REMINDER_DUE_DATE, 0));
    }

    /**
     * Every date change goes through here, so the label color always tracks whether a date is set.
     */
    protected void setReminderDate(long date) {
        reminderDate = date;
        if (reminderDate == 0) {
            reminderDatePicker.setTextColor(blackColor);
        } else {
            reminderDatePicker.setTextColor(greenColor);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 matches the one used when the picker is opened below. A cancelled picker
        // leaves the date unchanged, and a missing extra yields 0, meaning no date.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setReminderDate(data.getLongExtra("EXTRA_RESULT_DATE", 0));
            LOG.logDebug("QuickReminderActivity:quick reminder date = " + reminderDate, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG.logDebug("QuickReminderActivity:onCreate()", null);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        ActivityUtils.checkIntent(intent, this);
        // A null intent shows a failure toast and closes the screen before any view is wired, so
        // no listener is ever registered.
        if (intent == null) {
            LOG.logError("QuickReminderActivity:intent is null", null);
            ToastUtils.showToastWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            finish();
            return;
        }

        this.reminderDatePicker = (TextView) findViewById(R.id.reminder_date_picker);

        // Lets this dialog appear above the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Fires only on first creation, not when the activity is recreated from saved state, so
        // the trigger runs once per launch.
        if (savedInstanceState == null) {
            CardManager.getInstance().handleTrigger(this, getAccount(), PopupProducer.Trigger.FROM_WIDGET);
        }

        if (ActivityHelper.needsFocusFix(this)) {
            View rootView = findViewById(R.id.root);
            if (rootView != null) {
                rootView.setFocusableInTouchMode(true);
            }
        }

        Button cancelButton = (Button) findViewById(R.id.reminder_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndClose();
            }

        });

        okButton = (Button) findViewById(R.id.reminder_ok);
        // OK starts disabled. The watcher below enables it as soon as the title is non-empty;
        // whitespace alone counts as text here.
        okButton.setEnabled(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNote();
                Global.tracker().sendEvent("note-remindered", "note-remindered_entry_source", "skittle");
            }
        });

        titleField = (EditText) findViewById(R.id.reminder_title);
        titleField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                if (TextUtils.isEmpty(newText)) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });

        // An editor action such as the keyboard's done key saves only when the trimmed title is
        // non-empty. Returning true marks the action as handled in every case, including when
        // saving throws.
        titleField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try {
                    LOG.logDebug("====== AutoSave ----- onEditorAction " + "  actionId=" + actionId, null);
                    String currentText = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(currentText)) {
                        saveNote();
                    }
                } catch (Exception e) {
                    LOG.logError("QuickReminderActivity:", e);
                }
                return true;
            }

        });

        if (!TextUtils.isEmpty(null)) {
            titleField.setText(null);
        }

        reminderDatePicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent dateTimePickerIntent = new Intent(QuickReminderActivity.this, DateTimePickerActivity.class);
                // Passes the current date so that the picker opens on it. When no date is set, no
                // extra is added.
                if (reminderDate != 0) {
                    dateTimePickerIntent.putExtra("EXTRA_DATE", reminderDate);
                }
                QuickReminderActivity.this.startActivityForResult(dateTimePickerIntent, 1);
            }
        });

        notebookName = (TextView) findViewById(R.id.nb_selector);
        notebookIcon = (ImageView) findViewById(R.id.nb_icon);
        notebookContainer = findViewById(R.id.nb_selector_container);
        // With a co-space set, the notebook selector is hidden, so the user cannot change the
        // notebook from here.
        if (!TextHighlightUtil.isEmpty(coSpaceGuid)) {
            notebookContainer.setVisibility(View.GONE);
        }
        notebookContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                selectNotebook();
            }
        });

        // If either the notebook guid or the title is missing, the default notebook is shown.
        if (notebookGuid == null || notebookTitle == null) {
            // Show default NB
            showDefaultNotebook();
        } else {
            notebookName.setText(notebookTitle);
        }

        LOG.logDebug("QuickReminderActivity:init done", null);
    }

    @Override
    protected boolean isDialogStyle() {
        return true;
    }

    @Override
    public String getGAName() {
        return "QuickReminderActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quick_reminder_layout;
    }
}
