/*
 * Stand-in for the carrier's one-tap sign-in page (China Mobile's SDK, which no registry serves and
 * which needs the carrier's network): the landing screen with the one-tap panel over it. The
 * carrier's check of the SIM's number cannot run here, so "one tap" finds no number and the panel
 * gives way to the other ways to sign in; WeChat and the companion app's sign-in stay offered.
 */
package com.obnevio.cmicsso;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.privacy.PrivacyManager;

public class QuickLoginActivity extends LandingActivityV7 {
    private View quickLoginPanel;
    private View privacyView;
    private CheckBox checkBox;
    private boolean privacyDialogShown;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        super.initUI(savedInstanceState);
        quickLoginPanel = getLayoutInflater().inflate(R.layout.quick_login_panel, (android.view.ViewGroup) getRootView(), false);
        addContentView(quickLoginPanel, quickLoginPanel.getLayoutParams());
        checkBox = quickLoginPanel.findViewById(R.id.quick_login_privacy_checkbox);
        checkBox.setChecked(!PrivacyManager.INSTANCE.shouldShowPrivacyDialog());
        checkBox.setOnClickListener(new PrivacyCheckBoxListener(checkBox));
        privacyView = quickLoginPanel.findViewById(R.id.quick_login_privacy_mask);
        privacyView.setOnClickListener(new BackButtonClickListener(this));
        quickLoginPanel.findViewById(R.id.quick_login_close).setOnClickListener(new LoginButtonClickListener(this));
        quickLoginPanel.findViewById(R.id.quick_login_others).setOnClickListener(new OthersLoginClickListener(this));
        quickLoginPanel.findViewById(R.id.quick_login_wechat).setOnClickListener(new WechatLoginClickListener(this));
        quickLoginPanel.findViewById(R.id.quick_login_yx).setOnClickListener(new CheckedLoginClickListener(this));
        startLoginAuth(false);
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public View getPrivacyView() {
        return privacyView;
    }

    public void setPrivacyDialogShown(boolean shown) {
        privacyDialogShown = shown;
    }

    public void showPrivacyDialog() {
        if (!privacyDialogShown) {
            privacyDialogShown = PrivacyManager.INSTANCE.showPrivacyDialogIfNeeded(this, new QuickLoginPrivacyCallback(this));
        }
    }

    public void showToastMessageFor(String message) {
        ToastUtils.showToastText(message, Toast.LENGTH_SHORT);
    }

    /**
     * Asks the carrier for the number of this phone's SIM; with none to be had here, the one-tap
     * button is off. again: asked once more after another sign-in was cancelled.
     */
    public void startLoginAuth(boolean again) {
        quickLoginPanel.setVisibility(View.VISIBLE);
        quickLoginPanel.findViewById(R.id.quick_login_one_tap).setEnabled(false);
    }

    /** Another way to sign in: the panel goes and the landing's pages show. */
    public void onOtherLoginClicked() {
        quickLoginPanel.setVisibility(View.GONE);
        resetToRegistrationPage();
    }

    /** Sign-in with WeChat, as from the landing page. */
    public void onWechatLoginClicked() {
        quickLoginPanel.setVisibility(View.GONE);
        View wechatButton = findViewById(R.id.one_click_login_wechat);
        if (wechatButton != null) {
            wechatButton.performClick();
        }
    }
}
