/*
 * Static helpers for the pay-tab payment screens. One maps a payment-failure reason code to a
 * not-installed toast. One fetches membership display data over HTTP and hands the parsed result
 * back to the calling fragment. One builds the fragment that matches a payment strategy. The
 * provider given to loadDisplayData is cast to CommonPaymentFragment in both callbacks, so it must
 * be one; createPaymentFragment produces such fragments, with the offer and promo codes in their
 * arguments.
 */
package com.evernote.paymentNew.PayTab.common;

import android.os.Bundle;
import android.text.TextUtils;

import app.log.AppLogger;
import app.network.timeout.ErrorLogger;
import app.http.callback.ResponseCallback;
import request.GetRequest;

import com.evernote.client.Account;
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;
import com.evernote.paymentNew.PayTab.userBusiness.ResPackPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.aiPack.AiPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.peanuts.request.LoadMaterialMembershipDataRequest;
import com.obnevio.wallet.request.reply.model.ClientType;
import payment.PaymentInfoProvider;
import payment.PaymentStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentCommonUtils {

    protected static final AppLogger log = AppLogger.forClass(PaymentCommonUtils.class);

    /**
     * Returns true only when a toast was shown. Reasons "1005" and "1001" each select their own
     * not-installed message; any other value, including null, leaves toastId at -1 and returns
     * false with no toast.
     */
    public static boolean showNotInstalledToast(String reason) {
        int toastId = -1;
        if (TextUtils.equals(reason, "1005")) {
            toastId = R.string.yx_payment_alipay_not_installed;
        } else if (TextUtils.equals(reason, "1001")) {
            toastId = R.string.yx_payment_wechat_not_installed;
        }
        if (toastId == -1) {
            return false;
        }
        ToastUtils.showToast(toastId);
        return true;
    }

    /**
     * Sends an authenticated GET to the account's service URL and returns at once, so results
     * reach the fragment only through onDisplayDataLoaded or the failure path. The promoCode and
     * membershipType query parameters are added only for non-empty arguments, so null and ""
     * behave alike.
     */
    public static void loadDisplayData(String auth, final Account account, String clientID,
                                       String superPromoCode, final PaymentInfoProvider fragment) {
        LoadMaterialMembershipDataRequest request = new LoadMaterialMembershipDataRequest();
        request.clientType = ClientType.ANDROID;
        GetRequest getRequest = ErrorLogger.getInstance().newGetRequest();
        getRequest.addHeader("auth", auth);
        getRequest.addQueryParam("clientType", "ANDRIOD");
        getRequest.addQueryParam("platform", "PLATFORM_UN_ITUNES");
        if (!TextUtils.isEmpty(clientID)) {
            getRequest.addQueryParam("promoCode", clientID);
        }
        if (!TextUtils.isEmpty(superPromoCode)) {
            getRequest.addQueryParam("membershipType", superPromoCode);
        }
        getRequest.setUrl(account.getInfo().getServiceUrl() + "/third/wallet/balances/v1/membership");
        getRequest.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                log.logError("TAG_PAYMENT loadDisplayData failed！statusCode ======="
                                + statusCode + "   error =======  " + error,
                        null);
                // A null provider makes a failure log-only; otherwise the fragment logs the event,
                // removes its dialog and reports the order as failed.
                if (fragment != null) {
                    CommonPaymentFragment paymentFragment = (CommonPaymentFragment) fragment;
                    paymentFragment.logPayEvent("onDisplayDataLoadFailed");
                    paymentFragment.betterRemoveDialog(7051);
                    paymentFragment.onOrderFailed();
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    String result = jo.optString("result");
                    log.logInfo(
                            "TAG_PAYMENT RES_PACK loadDisplayData success : "
                                    + result,
                            null);
                    Gson gson = new Gson();
                    // The "result" field holds a JSON string that Gson maps onto the provider's
                    // own info class; an absent field gives "", which Gson turns into null, and
                    // then nothing is delivered.
                    BasePaymentInfo data = fragment == null ? null : gson.fromJson(result, fragment.getPaymentInfoClass());
                    if (fragment != null && data != null) {
                        ((CommonPaymentFragment) fragment).onDisplayDataLoaded(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response body goes through the same failure handling as an HTTP
                    // error.
                    onFailure(statusCode, e.toString());
                }
            }
        });
    }


    /**
     * Picks the concrete fragment from strategy.payTabType, and any type outside the three handled
     * cases returns null. The offer and promo codes go into the argument Bundle under
     * key_offer_code and key_promo_code.
     */
    public static CommonPaymentFragment createPaymentFragment(PaymentStrategy strategy) {
        CommonPaymentFragment fragment = null;

        switch (strategy.payTabType) {
            case AI_PACK:
                fragment = new AiPaymentFragment();
                break;
            case RES_PACK:
                fragment = new ResPackPaymentFragment();
                break;
            case SUPER_VIP:
                fragment = new SuperVipPaymentFragment();
                break;
        }

        if (fragment == null) {
            return null;
        }

        Bundle b = new Bundle();
        b.putString("key_offer_code", strategy.offerCode);
        b.putString("key_promo_code", strategy.promoCode);
        fragment.setArguments(b);

        return fragment;
    }
}
