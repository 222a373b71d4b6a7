/*
 * Collects a six-digit trade passcode and submits it together with the sign passed in the
 * launching intent. onCreate reads the sign and wires the input and buttons, and onTextChanged
 * enables submission only at six characters. onClick posts the passcode-creation request and
 * closes the screen once the server call succeeds. The secondary button closes the screen without
 * submitting.
 */
package com.obnevio.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.param.account.CreateTradePasscodeRequest;
import app.network.timeout.ErrorLogger;
import request.PostRequest;
import app.http.callback.ResponseCallback;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import app.gate.UserAgentInterceptor;


public class WalletTradeCodeActivity extends EvernoteFragmentActivity
        implements TradeCodeInputView.TextChangeListener, View.OnClickListener
{
    private String sign;

    private TextView oprButton;

    public static final int NO_RESULT = 0;

    @Override
    protected int getLayoutId()
    {
        return R.layout.wallet_trade_code_layout;
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Null when the intent carries no "sign" extra. The value is copied into the request
        // unchanged.
        sign = getIntent().getStringExtra("sign");


        ((TradeCodeInputView) findViewById(R.id.trade_code))
                .setTextChangeListener(this);

        oprButton = ((TextView) findViewById(R.id.opr_btn));
        oprButton.setOnClickListener(this);
        findViewById(R.id.no_opr).setOnClickListener(this);
        WalletManager.getInstance().refreshRsaKey();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Same gate as the verification screen: only a length of exactly six enables submission.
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

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.opr_btn)
        {
            // A failed account lookup is logged, and the request is sent with the initial token
            // value.
            String authToken = "";
            try
            {
                authToken = Global.accountManager().getAccount().info().getAuthToken();
            } catch (Exception e)
            {
                LOGGER.error("Got Exception in doPost while building request", e);
            }

            CreateTradePasscodeRequest request = new CreateTradePasscodeRequest();
            request.sign = sign;
            // The passcode is read from the view at click time rather than cached from
            // onTextChanged.
            request.passcode = ((TradeCodeInputView) findViewById(R.id.trade_code)).getText().toString();

            PostRequest builder = ErrorLogger.getInstance().postString();
            builder.addHeader("auth-token", authToken);
            builder.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());

            builder.setRawBody(true);
            builder.setStringBody(new Gson().toJson(request, CreateTradePasscodeRequest.class));
            builder.setUrl(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/password/create");
            builder.enqueue(new ResponseCallback() {
                @Override
                public void onSuccess(int responseStatus, String bodyString) {
                    ToastUtils.showToast(R.string.wallet_trade_code_set);
                    finish();
                }

                @Override
                public void onFailure(int responseStatus, String bodyString) {
                    // On failure the screen stays open with the entered code, so tapping again
                    // resubmits.
                    ToastUtils.showToast(R.string.wallet_connection_error);
                }
            });
        } else if (id == R.id.no_opr)
        {
            // Closes the screen without sending anything.
            finish();
        }
    }
}
