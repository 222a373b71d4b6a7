package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.lightnote.R;

import login.CountdownPresenter;
import login.LandingView;

/**
 * The help shown when the one-time code did not arrive by SMS: have it read out by a voice call,
 * use email instead, or close. The page that asked for the code (its countdown view) is the host.
 */
public class NotGetOTPFragment extends DialogFragment {
    BetterFragmentActivity activity;
    /** The page whose code did not arrive; its countdown restarts with a voice code. */
    LandingView hostFragment;
    private String phoneNumber;
    private boolean fromWechat;

    public static NotGetOTPFragment newInstance(String phoneNumber) {
        NotGetOTPFragment fragment = new NotGetOTPFragment();
        Bundle args = new Bundle();
        args.putString("phone_number", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public void setHostFragment(LandingView host) {
        hostFragment = host;
    }

    public void setLoginView(LandingView host) {
        setHostFragment(host);
    }

    public void setCallback(LandingView host) {
        setHostFragment(host);
    }

    /** The code was asked for in a WeChat sign-up, which signs up rather than in. */
    public void setFromWechat(boolean fromWechat) {
        this.fromWechat = fromWechat;
    }

    public void setWechatLogin(boolean wechatLogin) {
        setFromWechat(wechatLogin);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BetterFragmentActivity) requireActivity();
        phoneNumber = requireArguments().getString("phone_number");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.not_get_otp_fragment, container, false);
        view.findViewById(R.id.not_get_otp_voice).setOnClickListener(new NotGetOtpVoiceClickListener(this));
        view.findViewById(R.id.not_get_otp_email).setOnClickListener(new NotGetOtpEmailClickListener(this));
        view.findViewById(R.id.not_get_otp_dismiss).setOnClickListener(new NotGetOtpDismissListener(this));
        return view;
    }

    /** The code is sent again, read out by a voice call; the host's countdown starts over. */
    void requestVoiceCode() {
        boolean signup = fromWechat || hostFragment instanceof MobileCreateFragment;
        new CountdownPresenter<>(hostFragment).sendSmsCode(phoneNumber, true, signup, null, signup);
    }
}
