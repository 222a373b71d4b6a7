/*
 * Base for activities shown as a dialog. Subclasses set layoutId, title, button texts and
 * listeners, then call initViews, which inflates the layout, hides the title views when there is
 * no title, and shows each button only when it has text. The root layout sends touches to
 * interceptTouchEvent, which closes the activity when a touch lands outside the dialog container.
 * Each resume records this activity's account as the session's current account.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.log.AppLogger;

import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchInterceptor;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.AccountSessionTracker;
import com.obnevio.lightnote.R;

public abstract class CustomDialogActivity extends LockableActivity implements TouchInterceptor {

    static {
        AppLogger.forClass(CustomDialogActivity.class);
    }


    /**
     * Read only by setContentView in initViews, so a subclass must replace it before that call.
     */
    protected int layoutId = R.layout.custom_dialog_layout;
    protected String title = null;
    protected String positiveText = null;
    protected String negativeText = null;

    protected View.OnClickListener positiveListener = null;
    protected View.OnClickListener negativeListener = null;

    protected ViewGroup container = null;
    protected TextView titleView = null;
    protected Button positiveButton = null;
    protected Button negativeButton = null;


    /**
     * Uses the field values at call time, so fields set afterwards are not applied.
     */
    protected void initViews() {
        setContentView(layoutId);
        InterceptableRelativeLayout baseLayout = (InterceptableRelativeLayout) findViewById(R.id.base_layout);
        // Every touch on the base layout passes through interceptTouchEvent first.
        baseLayout.setTouchInterceptor(this);
        // This container is the area that counts as "on the dialog" in interceptTouchEvent, which
        // uses it without a null check.
        container = (ViewGroup) findViewById(R.id.date_picker_dialog);
        // bind title
        if (!TextUtils.isEmpty(title)) {
            titleView = (TextView) findViewById(R.id.title);
            titleView.setText(title);
        } else {
            // Each title-related view is null-checked, since a given layout may not contain it.
            View titleLayout = findViewById(R.id.title_layout);
            if (titleLayout != null) {
                titleLayout.setVisibility(View.GONE);
            }
            View titleTextLayout = findViewById(R.id.title);
            if (titleTextLayout != null) {
                titleTextLayout.setVisibility(View.GONE);
            }

            View titleDivider = findViewById(R.id.title_divider);
            if (titleDivider != null) {
                titleDivider.setVisibility(View.GONE);
            }
        }
        // bind message
        if (!TextUtils.isEmpty(null)) {
            TextView messageView = (TextView) findViewById(R.id.message);
            messageView.setText(null);
        }
        // bind positive button
        positiveButton = (Button) findViewById(R.id.positiveButton);
        // Each button is optional in the layout. A button with empty or null text is hidden.
        if (positiveButton != null) {
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(positiveListener);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }
        // bind negative button
        negativeButton = (Button) findViewById(R.id.negativeButton);
        if (negativeButton != null) {
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(negativeListener);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent ev) {
        // A touch point outside the container's visible rectangle finishes the activity. Returning
        // false lets the event carry on through normal dispatch in both cases.
        Rect inBounds = new Rect();
        container.getGlobalVisibleRect(inBounds);
        boolean onDialog = inBounds.contains((int) ev.getX(), (int) ev.getY());
        AppLogger.verbose("touch is on dialog? =" + onDialog);
        if (!onDialog) {
            finish();  //touch outside of dialog
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountSessionTracker.getInstance().setCurrentAccount(getAccount());
    }

}
