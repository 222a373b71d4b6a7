/*
 * Shared base for screens that show and change the link between the signed-in account and a WeChat
 * account. Subclasses supply the button, the summary display and the initial bound flag. onCreate
 * registers a receiver and wires the button: when unbound, a tap starts WeChat's SendAuth sign-in,
 * and when bound, it opens the unbind confirmation. The authorization code returns as an app-local
 * broadcast that WechatBindingReceiver passes to WechatLoginHelper for verification.
 * fetchBindingStatus refreshes the flag and summary from the server, and onCreateDialog builds
 * each numbered dialog, with id 8 as the shared progress spinner.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.lightnote.R;
import com.obnevio.login.LoginGate;
import com.obnevio.wxapi.BridgeCallback;
import com.obnevio.wxapi.JsonResultCallback;
import com.obnevio.wxapi.ProgressHost;
import com.obnevio.wxapi.WechatApiHolder;
import com.obnevio.wxapi.WechatLoginHelper;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import org.json.JSONObject;

public abstract class WechatBindingBaseActivity extends EvernoteFragmentActivity implements ProgressHost {

    public static final int DEFAULT_STATE = 0;

    /**
     * Seeded from isBound() in onCreate, then overwritten by each fetchBindingStatus result. The
     * click listener reads it to choose between binding and unbinding.
     */
    protected boolean bound;

    private WechatBindingReceiver receiver;

    private View.OnClickListener clickListener;

    /**
     * Holds the spinner built for dialog 8 so code outside onCreateDialog can reach it. It is
     * replaced each time that dialog is rebuilt after removeDialog(8).
     */
    public ProgressDialog progressDialog = null;

    /**
     * Runs the status query on the io scheduler and handles the result on the main thread. Only
     * code 200 counts as bound. For example, {"code":200,"content":{"nickname":"A"}} shows A, a
     * 200 with no content or no nickname shows an empty summary, and any other code shows the
     * not-bound text.
     */
    protected void fetchBindingStatus() {
        String token = getAccount().info().getAuthToken();
        try {
            WechatLoginHelper.checkBindStatus(token).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object value) throws Exception {
                    JSONObject result = (JSONObject) value;
                    bound = result.optInt("code") == 200;
                    if (bound) {
                        JSONObject jsonObject = result.optJSONObject("content");
                        boolean hasNickname = jsonObject != null && jsonObject.has("nickname");
                        String wxName = hasNickname
                              ? jsonObject.optString("nickname")
                              : "";
                        showBindingSummary(wxName);
                    } else {
                        showBindingSummary(getString(R.string.wechat_bind_status_summary_no));
                    }
                    // Progress is hidden when a result arrives. Request errors hide it in the
                    // error handler below.
                    removeDialog(8);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    removeDialog(8);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called twice in onCreate after super.onCreate, so it must already return the same view by
     * then. Returning null leaves the button without a listener.
     */
    protected abstract View getBindingButton();

    protected abstract void showBindingSummary(String summary);

    /**
     * Read once in onCreate to seed bound before any server answer arrives.
     */
    protected abstract boolean isBound();

    @Override
    public void hideProgress() {
        // Implements ProgressHost by removing the dialog-8 spinner, so the next showDialog(8)
        // builds a fresh one.
        removeDialog(8);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        receiver = new WechatBindingReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE");
        // Not exported limits delivery to broadcasts from this app, on every API level.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        bound = isBound();
        clickListener = new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (bound) {
                    showDialog(9);
                } else {
                    // Without a network, dialog 13 opens and nothing else in the bind path runs.
                    if (NetworkUtils.isNetworkUnreachable(WechatBindingBaseActivity.this)) {
                        showDialog(13);
                        return;
                    }
                    showDialog(8);
                    Objects.requireNonNull(WalletManager.getInstance());
                    AnalyticsTracker.track("security_set", "wechat_account", "click", null);
                    new WechatLoginHelper(null);
                    final IWXAPI wxApi = WechatApiHolder.getWxApi();
                    boolean wxAppInstalled = wxApi.isWXAppInstalled();
                    // A missing WeChat client opens the app market for its package and shows an
                    // install toast. Only an installed client gets the SendAuth request.
                    if (!wxAppInstalled) {
                        NetworkUtils.openAppMarket(null, "com.tencent.mm");
                    }
                    if (!wxAppInstalled) {
                        ToastUtils.showToastWithGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, 0);
                    }
                    if (wxAppInstalled) {
                        SendAuth.Req req = new SendAuth.Req();
                        // The request asks for the userinfo scope and carries a fixed state
                        // string.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_login_obnevio_kollector";
                        WechatApiHolder.getWxApi().sendReq(req);
                    }
                    // The spinner is removed right after the request is sent. The result arrives
                    // later through WechatBindingReceiver, which shows the spinner again.
                    removeDialog(8);
                }
            }
        };
        if (getBindingButton() != null) {
            getBindingButton().setOnClickListener(clickListener);
        }
    }

    /**
     * The managed-dialog system calls this the first time each id is shown, and again after
     * removeDialog drops it. The handlers therefore call removeDialog rather than only dismissing,
     * so values such as msDialogMessage are read afresh on the next build.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final String reason;
        switch (id) {
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.authenticating));
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                return progress;
            }
            case 4:
                // Shows whatever msDialogMessage holds at build time. Both OK and cancel drop the
                // dialog and clear the message.
                return new AlertDialog.Builder(this).setTitle(R.string.promo_error_premium).setMessage(msDialogMessage).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(4);
                        msDialogMessage = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(4);
                        msDialogMessage = null;

                    }
                }).create();
            case 5:
                return new AlertDialog.Builder(this).setTitle(R.string.log_failed_title).setMessage(R.string.log_failed_msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(5);
                        msDialogMessage = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(5);
                        msDialogMessage = null;

                    }
                }).create();
            case 12: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses the captured id, which is always 12 in this branch.
                                removeDialog(id);
                                msDialogMessage = null;
                            }
                        })
                        .create();
            }
            case 8: {
                // Neither back press nor an outside touch closes it. It stays until
                // removeDialog(8) or hideProgress runs.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.wechat_bind_progress_message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            }
            case 14:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.network_is_unreachable)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(14);
                                msDialogMessage = null;
                            }
                        }).create();

            case 13:
                // The click listener opens this dialog without setting msDialogMessage, so the
                // message is whatever the field holds when the dialog is built.
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(13);
                                msDialogMessage = null;
                            }
                        }).create();
            case 10:
                reason = getString(R.string.wechat_already_binded);
                return new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(reason).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(10);
                        msDialogMessage = null;
                    }
                }).create();
            case 11:
                // Runs during onCreateDialog, so it counts dialog builds rather than showings. OK
                // calls removeDialog(11), so the next showDialog(11) builds and tracks again.
                AnalyticsTracker.track("account_login",
                        "show_wechat_login_dialog",
                        "account_used",
                        null);

                reason = getString(R.string.wechat_user_aready_binded_preference);
                return new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(reason).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(11);
                        msDialogMessage = null;
                    }
                }).create();

            case 9:
                ContextThemeWrapper wechaRatContextThemeWrapper = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                AlertDialog dialog = new AlertDialog.Builder(wechaRatContextThemeWrapper).setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming does not unbind directly. It queries the account: a
                                // 412 code removes the spinner and sends the user to sign in,
                                // while any other code refreshes the status and summary before
                                // removing the spinner.
                                WechatLoginHelper wechatLoginHelper = new WechatLoginHelper(null);
                                wechatLoginHelper.queryAccount(getAccount().info().getAuthToken(), new JsonResultCallback() {
                                    @Override
                                    public void onResult(JSONObject result) {
                                        if (result.optInt("code") == 412) {
                                            removeDialog(8);
                                            LoginGate.startLogin(WechatBindingBaseActivity.this);
                                        } else {
                                            fetchBindingStatus();
                                            removeDialog(8);
                                        }

                                    }
                                });
                                msDialogMessage = null;
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel, and the back-press cancel below, also remove the spinner
                                // in case it was showing.
                                removeDialog(9);
                                msDialogMessage = null;
                                removeDialog(8);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(8);
                            }
                        }).create();
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when onCreate never assigned the receiver.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        Objects.requireNonNull(WalletManager.getInstance());
    }

    /**
     * Receives the code WeChat returned under the WECHAT_CODE extra and passes it to
     * verifyWechatCode. onStart shows the spinner and queries user info, handing results to
     * WechatBindingCallback. onError shows bind error dialog 12, and onSuccess shows dialog 10
     * with the already-bound text and records an analytics event. Both of these ending paths
     * remove the spinner.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String wechatCode = intent.getStringExtra("WECHAT_CODE");
            final WechatLoginHelper helper = new WechatLoginHelper(null);
            helper.verifyWechatCode(new BridgeCallback() {
                @Override
                public void onStart() {
                    String token = getAccount().info().getAuthToken();
                    showDialog(8);
                    helper.queryUserInfo(token, new WechatBindingCallback(WechatBindingBaseActivity.this));
                }

                @Override
                public void onError(String error) {
                    showDialog(12);
                    removeDialog(8);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    showDialog(10);
                    removeDialog(8);
                    AnalyticsTracker.track("account_login",
                            "show_wechat_login_dialog",
                            "wechat_used",
                            null);
                }

                @Override
                public Context getContext() {
                    return WechatBindingBaseActivity.this;
                }
            }, wechatCode);
        }
    }
}
