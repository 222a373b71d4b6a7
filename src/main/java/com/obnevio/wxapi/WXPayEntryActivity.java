/*
 * Activity that the WeChat SDK opens with a payment result. It creates an IWXAPI with the app id
 * from PaymentManager, lets the SDK dispatch the intent, and hands pay responses to
 * PayResultHandler. Every response, paid or not, closes the activity with no transition.
 */
package com.obnevio.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {
    private IWXAPI iWxapi;

    Map<String, String> templateIdMap = new HashMap<>();

    {
        templateIdMap.put("", "");
    }

    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXPayEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built for each activity with PaymentManager's app id rather than taken from
        // WechatApiHolder.
        iWxapi = WXAPIFactory.createWXAPI(this, PaymentManager.getInstance(getAccount().getAccountInfo()).getWxAppId());
        iWxapi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent.
        setIntent(intent);
        iWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        String openId = req.openId;
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay-type responses reach PayResultHandler; any other response just closes the
        // screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code = resp.errCode;
            String extra = resp.errStr;
            // errCode and errStr are passed on unchanged, so code 0 starts an order query in
            // whichever flow is active.
            PayResultHandler.getInstance().handlePayResult(code, extra);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
