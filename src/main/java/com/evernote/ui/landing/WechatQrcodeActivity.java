/*
 * Screen that shows a WeChat QR code page in a WebView loaded from the url extra, plus a failure
 * view that offers to go back. onCreate picks login or bind wording from the isFromLanding extra
 * and connects both the toolbar arrow and the failure view to WechatQrcodeBackClickListener. It
 * also registers itself with a WechatLoginHelper. As a ProgressHost it supplies itself as the
 * context, and sendWechatAuthRequest sends an SDK auth request once the app is found.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.lightnote.R;
import com.obnevio.wxapi.ProgressHost;
import com.obnevio.wxapi.WechatApiHolder;
import com.obnevio.wxapi.WechatLoginHelper;

public class WechatQrcodeActivity extends BetterFragmentActivity implements ProgressHost {

    private String url;

    public interface QrcodeCallback {
        void onResult(String ticket);

        void onCancel();
    }

    private WebView webView;
    private Toolbar toolbar;
    View qrcodeFailLayout;
    WechatLoginHelper wechatHelper;

    /**
     * Hidden means GONE, so the view takes no layout space. The field is assigned in onCreate, so
     * this must not be called before then.
     */
    static void setFailLayoutVisible(WechatQrcodeActivity activity, boolean visible) {
        activity.qrcodeFailLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wechat_qrcode_activity);
        // The helper is built with a null host and pointed at this activity instead.
        wechatHelper = new WechatLoginHelper(null);
        wechatHelper.setQrcodeActivity(this);
        url = getIntent().getStringExtra("url");
        toolbar = findViewById(R.id.toolbar);
        qrcodeFailLayout = findViewById(R.id.qrcode_fail_layout);
        // A missing extra defaults to true, which gives the login wording. False gives the bind
        // wording.
        boolean isFromLanding = getIntent().getBooleanExtra("isFromLanding", true);
        int title = isFromLanding ? R.string.wechat_scan_qrcode_to_login_title : R.string.wechat_scan_qrcode_to_bind_title;
        int description = isFromLanding ? R.string.wechat_scan_qrcode_to_login : R.string.wechat_scan_qrcode_to_bind;
        //设置标题
        ToolbarUtils.setToolbarTitle(this, toolbar, getString(title), new WechatQrcodeBackClickListener(this));
        //设置描述
        TextView bindQrcodeDescriptionText = this.findViewById(R.id.wechat_bind_qrcode_description);
        bindQrcodeDescriptionText.setText(description);

        qrcodeFailLayout.setOnClickListener(new WechatQrcodeBackClickListener(this));

        webView = findViewById(R.id.wechat_qrcode_webview);
        // Scripts are enabled, and the page is fitted to the screen width in a single column.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WechatQrcodeWebViewClient(this));
        webView.setWebChromeClient(new WechatQrcodeChromeClient(this));
        webView.loadUrl(url);

        WechatApiHolder.getWxApi();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** The QR code expired before it was scanned: the failure view offers to go back. */
    public void showQrcodeExpired() {
        setFailLayoutVisible(this, true);
    }

    /** The toolbar arrow and the failure view close the screen, as back does. */
    void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public void sendWechatAuthRequest() {
        IWXAPI api = WechatApiHolder.getWxApi();
        Context context = getContext();
        // The SDK check runs first and the package lookup is a fallback, so either one finding the
        // app counts as installed.
        boolean isAppInstalled = api.isWXAppInstalled();

        if (!isAppInstalled) {
            isAppInstalled = NetworkUtils.isPackageInstalled(context, "com.tencent.mm");
        }
        if (!isAppInstalled) {//判断微信有没有安装
            // The wording differs for a preference activity. Note that getContext here returns
            // this activity.
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.showToastWithGravity(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            } else {
                ToastUtils.showToastWithGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
            }
        }

        if (isAppInstalled) {
            // The request asks for the user-info scope and carries a fixed state string, which the
            // auth response echoes back.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio_kollector";
            WechatApiHolder.getWxApi().sendReq(req);
        }
    }
}
