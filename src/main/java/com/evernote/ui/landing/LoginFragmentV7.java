/*
 * Runs the V7 landing login page, extending LoginFragment with its own layout, a title that swaps
 * with the soft keyboard and login message views. onCreateView binds these extra views after the
 * parent builds the layout, then refreshes the messages and the sign-in button. Received bootstrap
 * info refreshes the messages again, while bootstrap errors are ignored. signIn asks the host
 * activity for bootstrap info before the parent sign-in and then starts WidgetFleActivity.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.BootstrapInfo;
import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.obnevio.lightnote.R;

public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T> {

    protected static final AppLogger logger3 = AppLogger.forClass(LoginFragmentV7.class);

    public View focusStealer;
    private TextView loginTitle;
    private TextView loginTitleOpenKeyboard;

    public LoginFragmentV7() {
        // Runs the migration check on every construction, including when the framework recreates
        // the fragment.
        Evernote.needsMigrationCheck();
    }

    @Override
    protected void signIn() {
        ((LandingActivityV7) activity).getBootstrapInfo();
        super.signIn();
        // Starts WidgetFleActivity with the flag true as soon as the parent sign-in call returns.
        WidgetFleActivity.start(activity, true);
    }

    public void setPrefillUsername(String username)
    {
        // Once the views exist, the name goes straight into the field. Before that, it is stored
        // as arguments under EXTRA_PREFILL_USERNAME, replacing any earlier arguments bundle.
        if (usernameView != null) {
            prefillUsername = username;
            usernameView.setText(username);
        } else {
            Bundle b = new Bundle();
            b.putString("EXTRA_PREFILL_USERNAME", username);
            setArguments(b);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger3.logDebug("onCreateView() - called", null);

        // The parent builds and binds the base layout first; the lookups below depend on it being
        // a ViewGroup holding these ids.
        ViewGroup v = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        focusStealer = v.findViewById(R.id.focus_stealer);
        loginTitle = (TextView)v.findViewById(R.id.login_title);
        loginTitleOpenKeyboard = (TextView)v.findViewById(R.id.login_title_open_keyboard);
        enLoginMessageView = (TextView) v.findViewById(R.id.yx_login_msg);
        resetPasswordTipView = (TextView) v.findViewById(R.id.yx_login_reset_password_tip);

            // Assumes the message view sits in a LinearLayout, or the cast fails.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) enLoginMessageView.getLayoutParams();
            LandingLayoutUtils.applyBottomMargin(enLoginMessageView, lp, getResources());

        updateLoginMessages();

        EvernoteEditText.BackPressListener backListener = new EvernoteEditText.BackPressListener() {
            @Override
            public void onBackPressed()
            {
                // Pressing back in the password field moves focus to the focus stealer view,
                // taking focus off the field.
                focusStealer.requestFocus();
            }
        };

        passwordView.setBackListeningInterface(backListener);

        updateSignInButton();

        return v;
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean open)
    {
        if (loginTitle != null) {
            // The regular title shows while the keyboard is closed and the alternate title while
            // it is open. Returning false reports the change as not handled here.
            loginTitle.setVisibility(open ? View.GONE : View.VISIBLE);
        }
        if (loginTitleOpenKeyboard != null) {
            loginTitleOpenKeyboard.setVisibility(open ? View.VISIBLE : View.GONE);
        }

        return false;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.landing_login_fragment_v7_visual_cleanup;
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info)
    {
        super.onBootstrapInfoReceived(info);
        // Runs after the parent handles the info so the messages reflect it.
        updateLoginMessages();
    }

    @Override
    public void onBootstrapError(String message)
    {}

}
