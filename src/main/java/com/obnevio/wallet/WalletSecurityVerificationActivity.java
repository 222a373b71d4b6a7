/*
 * Walks the user through SMS verification of the account's bound phone before a trade passcode can
 * be set. One action button drives both steps. While it shows the send-code label, a click
 * requests an SMS. After showCodeSent relabels it complete, a click posts the six-digit code, and
 * WalletSmsVerifyHandler handles the reply. The counter view resends the code and restarts the
 * 60-second countdown. launch decides whether this screen is needed at all: it opens
 * WalletTradeCodeActivity directly when the static fields hold a recent sign.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.http.callback.ResponseCallback;
import com.evernote.client.BootstrapUtil;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.param.account.VerifySmsConfirmationCodeRequest;
import com.obnevio.wallet.request.reply.account.SendSmsConfirmationCodeReply;
import app.network.timeout.ErrorLogger;
import request.GetRequest;
import request.PostRequest;
import app.gate.UserAgentInterceptor;

public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity
        implements View.OnClickListener, TradeCodeInputView.TextChangeListener
{
    private TextView subTitle;

    private TextView oprButton;

    TextView confirmationCodeError;

    private TextView phoneNumber;
    TextView counter;

    private TradeCodeInputView codeInput;

    private CountDownTimer countDownTimer;

    /**
     * Shared by all instances as a static field. launch opens the passcode screen only when this
     * is non-empty.
     */
    static String sign;

    /**
     * Epoch milliseconds, compared with System.currentTimeMillis() in launch. The default 0 makes
     * any real clock reading fall outside the one-day window.
     */
    static long lastVerifyTime;

    @Override
    protected int getLayoutId()
    {
        return R.layout.security_verification_layout;
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.opr_btn)
        {
            // The button's label doubles as the screen's state. It reads complete only after
            // showCodeSent, so before that the same click sends a code instead.
            if (oprButton.getText().equals(getString(R.string.complete)))
            {
                String authToken = "";
                // If the account lookup throws, the error is logged and the request still goes out
                // with the initial token value.
                try
                {
                    authToken = Global.accountManager().getAccount().info().getAuthToken();
                } catch (Exception e)
                {
                    LOGGER.error("Got Exception in doPost while building request", e);
                }

                VerifySmsConfirmationCodeRequest request = new VerifySmsConfirmationCodeRequest();
                // With a null text nothing is sent and no analytics event is recorded.
                if (codeInput.getText() != null)
                {
                    request.code = codeInput.getText().toString();

                    PostRequest builder = ErrorLogger.getInstance().postString();
                    builder.addHeader("auth-token", authToken);
                    builder.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());

                    builder.setRawBody(true);

                    builder.setStringBody(new Gson().toJson(request,
                            VerifySmsConfirmationCodeRequest.class));
                    builder.setUrl(getAccount().info().getServiceUrl() +
                            "/third/wallet/accounts/v1/sms/verify"
                    );
                    // The reply is processed by the handler, which receives this activity, rather
                    // than by an inline callback.
                    builder.enqueue(new WalletSmsVerifyHandler(this));

                    AnalyticsTracker.track("security_set",
                            "phone_no",
                            "confirm_verify_code",
                            null
                    );
                }
            } else
            {
                sendSmsCode();
            }
        } else if (id == R.id.close)
        {
            onBackPressed();
        } else if (id == R.id.counter)
        {
            // Resending hides any earlier code error and restarts the countdown at once, before
            // the SMS reply arrives. A successful reply reaches showCodeSent, which starts it
            // again.
            sendSmsCode();
            confirmationCodeError.setVisibility(View.GONE);
            countDownTimer.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        subTitle = findViewById(R.id.sub_title);
        confirmationCodeError = findViewById(R.id.confirmation_code_error);
        phoneNumber = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.trade_code_input);
        // Each edit goes to onTextChanged, which enables the action button only at six characters.
        // Copy actions, long press and text selection are turned off for this input.
        codeInput.setTextChangeListener(this);
        codeInput.setCustomSelectionActionModeCallback(new WalletNoCopyStyleCallback(this));
        codeInput.setLongClickable(false);
        codeInput.setTextIsSelectable(false);

        oprButton = findViewById(R.id.opr_btn);
        // Starts green because the first click only sends a code and needs no input.
        oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));

        counter = findViewById(R.id.counter);
        // The resend counter begins disabled. showCodeSent later makes it visible.
        counter.setEnabled(false);
        counter.setOnClickListener(this);

        phoneNumber.setText(getAccount().info().getUserBoundMobile());
        oprButton.setText(R.string.send_verification_code);

        oprButton.setOnClickListener(this);
        // 60000 ms total with 1000 ms ticks gives 60 ticks. The timer is kept in a field so
        // onDestroy can cancel it.
        countDownTimer = new SmsCodeCountdownTimer(this, 60000, 1000);

        findViewById(R.id.close).setOnClickListener(this);
    }

    /**
     * Static, so the anonymous callback passes the activity explicitly and this method reaches its
     * private views directly. It swaps the phone number for a subtitle naming the number the code
     * went to. It then reveals the input and counter, starts the countdown and relabels the button
     * complete, which switches onClick to the verify path.
     */
    static void showCodeSent(WalletSecurityVerificationActivity activity)
    {
        activity.subTitle.setText(activity.getString(R.string.verification_code_sent_tips,
                activity.getAccount().info().getUserBoundMobile()));
        activity.codeInput.setVisibility(View.VISIBLE);
        activity.counter.setVisibility(View.VISIBLE);
        activity.countDownTimer.start();

        activity.phoneNumber.setVisibility(View.GONE);

        activity.oprButton.setText(R.string.complete);
        // Grey matches the empty input. onTextChanged turns it green once six characters are
        // typed.
        activity.oprButton.setBackground(activity.getDrawable(R.drawable.security_verify_grey_bg));
    }

    private void sendSmsCode()
    {
        // Same token fallback as the verify path: a failed lookup is logged and the initial value
        // is sent.
        String authToken = "";
        try
        {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e)
        {
            LOGGER.error("Got Exception in doPost while building request", e);
        }

        GetRequest builder = ErrorLogger.getInstance().get();
        builder.addHeader("auth-token", authToken);
        builder.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());

        builder.setUrl(getAccount().info().getServiceUrl() +
                "/third/wallet/accounts/v1/sms/send"
        );
        builder.enqueue(new ResponseCallback()
        {
            @Override
            public void onSuccess(int i, String response)
            {
                Gson gson = new Gson();
                // Gson returns null for an empty body, which is handled next.
                SendSmsConfirmationCodeReply reply =
                        gson.fromJson(response, SendSmsConfirmationCodeReply.class);

                // A null reply is treated like a network failure and leaves the screen in its send
                // state.
                if (reply == null)
                {
                    ToastUtils.makeToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // The rate warnings only add a toast. Every non-null reply, these included, still
                // switches the screen to its code-sent state.
                if (reply.isTooOften())
                {
                    ToastUtils.makeToast(R.string.mobile_opt_too_often, Toast.LENGTH_LONG).show();
                } else if (reply.isRateLimitReched())
                {
                    ToastUtils.makeToast(R.string.mobile_opt_reached_limit, Toast.LENGTH_LONG).show();
                }
                WalletSecurityVerificationActivity.showCodeSent(WalletSecurityVerificationActivity.this);
                // When BootstrapUtil reports the bootstrap file present, the confirmation code
                // carried in the reply is also shown in a dialog whose OK button dismisses it.
                if (!BootstrapUtil.isBootstrapFileAbsent())
                {
                    new ENAlertDialogBuilder(WalletSecurityVerificationActivity.this)
                            .setTitle(R.string.two_factor_verification_code)
                            .setMessage(reply.confirmationCode)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
            }

            @Override
            public void onFailure(int i, String s)
            {
                // Failure leaves the button on the send label, so the next click retries.
                ToastUtils.makeToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
            }
        });
        // Tracked as soon as the request is enqueued, whether or not it later succeeds.
        AnalyticsTracker.track("security_set",
                "phone_no",
                "send_verify_code",
                null
        );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops pending ticks so the timer no longer runs against the views of a finished screen.
        countDownTimer.cancel();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Exactly six characters enables the button. Five or seven turn it grey and disable it.
        if (s.length() == 6)
        {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else
        {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }

    /**
     * 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. Example: with sign set and
     * lastVerifyTime one hour (3,600,000 ms) ago, the difference is under the limit, so the
     * passcode screen opens with the sign as the "sign" extra. At a difference of exactly
     * 86,400,000, the >= check sends the user through verification again.
     */
    public static void launch(Context context)
    {
        // A sign obtained less than a day ago skips the SMS verification
        if (TextUtils.isEmpty(sign) || System.currentTimeMillis() - lastVerifyTime >= 24 * 3600 * 1000)
        {
            Intent intent = new Intent(context, WalletSecurityVerificationActivity.class);
            context.startActivity(intent);
        } else
        {
            String sig = sign;
            Intent intent = new Intent(context, WalletTradeCodeActivity.class);
            intent.putExtra("sign", sig);
            context.startActivity(intent);
        }
    }
}
