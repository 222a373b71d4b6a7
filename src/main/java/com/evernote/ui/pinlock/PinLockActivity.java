package com.evernote.ui.pinlock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.AppComponent;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.ui.landing.LandingActivity;
import com.obnevio.lightnote.R;

import app.pinlock.AuthTimeoutTracker;
import component.ComponentRegistry;

/**
 * The pin pad. MODE 2 sets a new pin, typed twice, and turns the lock on; any other mode asks
 * for the pin and lifts the lock when it is right.
 */
public class PinLockActivity extends LandingActivity {
    static final int MODE_UNLOCK = 0;
    static final int MODE_SET = 2;
    static final int MIN_PIN_LENGTH = 4;

    public BiometricsAuthenticator mBiometricsAuthenticator;

    private int mode;
    private String firstEntry;
    private EditText pinField;
    private TextView prompt;

    /** The fingerprint prompt beside the pad, where the device has a sensor. */
    public static class FingerprintFragment extends Fragment {
        public AuthTimeoutTracker mFingerprintSubjectHolder;
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        ComponentRegistry.INSTANCE.get(this, AppComponent.class).inject(this);
        Object extra = getIntent().getSerializableExtra("MODE");
        mode = extra instanceof Integer ? (Integer) extra : MODE_UNLOCK;
        setContentView(R.layout.pin_lock_activity);
        pinField = findViewById(R.id.pin);
        prompt = findViewById(R.id.prompt);
        prompt.setText(mode == MODE_SET ? R.string.pin_lock_enter_new : R.string.pin_lock_enter);
        findViewById(R.id.done).setOnClickListener(v -> onPinEntered(pinField.getText().toString()));
    }

    void onPinEntered(String pin) {
        pinField.setText("");
        if (pin.length() < MIN_PIN_LENGTH) {
            prompt.setText(R.string.pin_lock_too_short);
        } else if (mode != MODE_SET) {
            if (PinLockHelper.checkPin(this, pin)) {
                PinLockHelper.setLocked(this, false);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                prompt.setText(R.string.pin_lock_wrong);
            }
        } else if (firstEntry == null) {
            firstEntry = pin;
            prompt.setText(R.string.pin_lock_confirm);
        } else if (firstEntry.equals(pin)) {
            PinLockHelper.setPin(this, pin);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            firstEntry = null;
            prompt.setText(R.string.pin_lock_mismatch);
        }
    }

    // The pad shows none of the sign-in pages.

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public void showLoginPage(boolean twoFactorError, boolean authError, boolean animate, boolean noAnimation, boolean login) {
    }

    @Override
    public void showWechatCreateWithMobilePage() {
    }

    @Override
    public void showMobilePage() {
    }

    @Override
    public void showRegistrationPage(boolean animate) {
    }
}
