/*
 * Collects a six-digit trade passcode for an order and posts it, with the account's auth token, to
 * the wallet password verification endpoint. onCreate reads the order number from the launching
 * intent, wires the input view and both clickable views to this activity, and starts with the
 * submit button disabled. onTextChanged enables the button only at exactly six characters. Tapping
 * submit sends a Gson JSON body and passes the reply to VerifyPasscodeCallback, while tapping the
 * error tips opens WalletSecurityVerificationActivity.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.param.account.VerifyTradePasscodeRequest;
import app.network.timeout.ErrorLogger;
import request.PostRequest;
import app.gate.UserAgentInterceptor;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {

    private TextView oprButton;
    private TradeCodeInputView tradeCodeInput;
    TextView pswErrorTips;
/**
 * Read from the "ORDER_NUMBER" intent extra; if the extra is absent it stays null and goes into
 * the request body as-is.
 */
String orderNumber;

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_password_verification_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opr_btn:
                String input = tradeCodeInput.getText().toString();

                // Stays empty if reading the account throws; the request is still built and sent
                // with this empty value in the "auth" header.
                String token = "";
                try {
                    token = Global.accountManager().getAccount().getInfo().getAuthToken();
                } catch (Exception e) {
                    LOGGER.logError("Got Exception in doPost while building request", e);
                }

                VerifyTradePasscodeRequest request = new VerifyTradePasscodeRequest();

                request.orderNo = orderNumber;
                request.passcode = input;
                PostRequest createOrderRequest = ErrorLogger.getInstance().post();
                createOrderRequest.addHeader("auth", token);
                createOrderRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
                createOrderRequest.setRawBody(true);
                createOrderRequest.setStringBody(new Gson().toJson(request, VerifyTradePasscodeRequest.class));

                createOrderRequest.setUrl(
                        getAccount().getInfo().getServiceUrl()
                                + "/third/wallet/accounts/v1/password/verify");

                // The verification result is handled by VerifyPasscodeCallback, which receives
                // this activity.
                createOrderRequest.enqueue(new VerifyPasscodeCallback(this));
                break;
            case R.id.psw_error_tips:
                WalletSecurityVerificationActivity.launch(WalletPasswordVerificationActivity.this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tradeCodeInput = (TradeCodeInputView) findViewById(R.id.trade_code_input);
        tradeCodeInput.setPwdVisible(false);
        pswErrorTips = (TextView) findViewById(R.id.psw_error_tips);
        pswErrorTips.setOnClickListener(this);
        tradeCodeInput.setTextChangeListener(this);
        oprButton = (TextView) findViewById(R.id.opr_btn);
        oprButton.setOnClickListener(this);
        // Starts disabled so an empty or partial code cannot be submitted before onTextChanged
        // sees six characters.
        oprButton.setEnabled(false);
        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");
        WalletManager.getInstance().refreshRsaKey();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // the button is enabled only once all six digits are entered
        if (s.length() == 6) {
            oprButton.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprButton.setEnabled(true);
        } else {
            // Any other length, including deleting a digit after reaching six, greys out and
            // disables the button again.
            oprButton.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprButton.setEnabled(false);
        }
    }
}
