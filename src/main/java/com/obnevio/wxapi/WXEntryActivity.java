/*
 * Activity that the WeChat SDK opens to deliver requests and responses; IWXAPI.handleIntent passes
 * them to onReq and onResp. Responses are sorted by transaction string: mini-program shares and
 * regular shares show toasts, and anything else is handled as a login or a share according to its
 * type. A login result is sent out as an ordered broadcast carrying the auth code, or an empty
 * code on failure. Every response also posts a ShareBusBean on RxBus before the activity closes
 * without animation.
 */
package com.obnevio.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.lightnote.R;
import com.obnevio.share.bean.ShareBusBean;

import bus.RxBus;
import app.context.EvernoteBroadcasts;
import deeplink.DeepLinkHelper;
import app.log.AppLogger;

@Keep
public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {


    /**
     * Type 1 responses are cast to SendAuth.Resp, so they must be auth responses; type 2 counts as
     * a share.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private IWXAPI mWXAPI;

    protected static final AppLogger LOGGER = AppLogger.forClass(WXEntryActivity.class);

    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Receivers of the ordered broadcast get the code one after another; an empty string means the
     * login produced no code.
     */
    private void sendBroadcastAfterWechatVerify(String wechatCode) {
        Intent intent = new Intent("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        intent.putExtra("WECHAT_CODE", wechatCode);
        EvernoteBroadcasts.sendOrderedEvernoteBroadcast(this, intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared API instance must be in place before handleIntent dispatches to onReq or
        // onResp.
        mWXAPI = WechatApiHolder.getWxApi();
        mWXAPI.handleIntent(getIntent(), this);
        // Checked after handleIntent, so the incoming intent is still dispatched before the screen
        // closes while a PaymentManager payment is pending.
        if (PaymentManager.getInstance(getAccount().getAccountInfo()).isPending()) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }

    @Override
    @Keep
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    @Override
    @Keep
    public void onReq(BaseReq baseReq) {
        // Only show-message requests of type ShowMessageFromWX.Req are handled; any other request
        // is ignored and the activity stays open.
        if (baseReq != null && baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX
                && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            // messageExt holds either a known deep link, which is opened, or from=weixin_papay,
            // which only closes the screen; any other text is ignored.
            if (req.message != null && !TextUtils.isEmpty(req.message.messageExt)) {
                String extInfo = req.message.messageExt;
                if (DeepLinkHelper.isKnownDeepLink(extInfo)) {
                    startActivity(DeepLinkHelper.getIntentForDeepLink(getAccount(), this, extInfo));
                    finish();
                } else if (TextUtils.equals(extInfo, "from=weixin_papay")) {
                    finish();
                }
            }
        }
    }

    @Override
    @Keep
    public void onResp(BaseResp resp) {
        // These transaction tags must match exactly the ones set when the share was started.
        if (!TextHighlightUtil.isEmpty(resp.transaction) && resp.transaction.equals("yxbj_wechat_mini_program_share_transaction")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_success, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_cancel, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_wechat_miniprogram_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if(!TextHighlightUtil.isEmpty(resp.transaction) && resp.transaction.equals("yxbj_wechat_share_transaction")){
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showToast(R.string.share_success);
                    AnalyticsTracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Wechat_Share_Success", null);
                    AnalyticsTracker.trackEvent("SPACE", "Member_from_Wechat", "", null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.showToast(R.string.share_cancel);
                    break;
                default:
                    ToastUtils.showToast(R.string.share_failed);
                    break;
            }
        } else {
            // Fallback for responses that carry no known transaction tag.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    switch (resp.getType()) {
                        case RETURN_MSG_TYPE_LOGIN:
                            // The cast holds because only auth responses carry type 1.
                            sendBroadcastAfterWechatVerify(((SendAuth.Resp) resp).code);
                            break;
                        case RETURN_MSG_TYPE_SHARE:
                            finish();
                            break;
                        default:
                            break;
                    }
                    break;

                // Denied and cancelled logins both report an empty code, the same as any other
                // error.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    sendBroadcastAfterWechatVerify("");
                    break;

                default:
                    sendBroadcastAfterWechatVerify("");
                    break;

            }
        }
        // Posted for every response; isShareSuccess is true only for ERR_OK with type 2, so a
        // successful login (type 1) posts false.
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK
                && resp.getType() == RETURN_MSG_TYPE_SHARE;
        RxBus.getInstance().post(shareBusBean);
        // Every response ends the activity, so it never stays on screen after WeChat returns.
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
