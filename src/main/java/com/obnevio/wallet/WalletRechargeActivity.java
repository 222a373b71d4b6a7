/*
 * Recharges the wallet in three steps. onCreate fetches the offered amounts with a GET and shows a
 * loading dialog. showBalanceDeposites turns the list into rows and selects the first one. The
 * confirm button orders the chosen product, and startPayment hands the order number to
 * PaymentService for a WeChat app payment. The outcome comes back through the PaymentCallback
 * methods. selectedIndex and balanceDepositeData are the state that onClick needs before it can
 * order anything.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;
import com.obnevio.wallet.request.reply.model.BalanceDeposite;
import com.obnevio.wallet.request.reply.model.Order;

import java.util.List;

import app.gate.UserAgentInterceptor;
import app.network.timeout.ErrorLogger;
import format.OrderFormatter;
import pay.PayType;
import request.GetRequest;

/**
 * Recharges the wallet: lists the amounts on offer, orders the chosen one and pays it with WeChat.
 * The result is RESULT_OK once the order is paid.
 */
public class WalletRechargeActivity extends EvernoteFragmentActivity
        implements View.OnClickListener, PaymentService.PaymentCallback {

    /**
     * Not assigned in this class. While it stays null, the confirm button does nothing.
     */
    LoadBalanceDepositeDataReply balanceDepositeData;
    /**
     * -1 means no amount is chosen. showBalanceDeposites sets it to 0 whenever the list is not
     * empty.
     */
    int selectedIndex = -1;
    private String promoCode;
    private LinearLayout priceList;

    /**
     * Of these extras, onCreate reads back only promoCode.
     */
    public static Intent createIntent(Context context, String promoCode, boolean fromDeepLink) {
        return new Intent(context, WalletRechargeActivity.class)
                .putExtra("promoCode", promoCode)
                .putExtra("fromDeepLink", fromDeepLink);
    }

    public static void startForResult(Activity activity, int requestCode) {
        // Starts with no promo code. The caller's onActivityResult sees RESULT_OK only after
        // onPaid.
        activity.startActivityForResult(createIntent(activity, null, false), requestCode);
    }

    /** One row per amount on offer; the first is chosen at the start. */
    static void showBalanceDeposites(WalletRechargeActivity activity, List<BalanceDeposite> deposites) {
        // Clearing the rows and the selection first means a second load replaces the list rather
        // than appending to it. A null list leaves no rows and nothing selected.
        activity.priceList.removeAllViews();
        activity.selectedIndex = -1;
        if (deposites == null) {
            return;
        }
        for (int i = 0; i < deposites.size(); i++) {
            BalanceDeposite deposite = deposites.get(i);
            TextView item = (TextView) activity.getLayoutInflater().inflate(R.layout.wallet_recharge_price_item, activity.priceList, false);
            // Shows amount first, then price, both cents values formatted by OrderFormatter.
            item.setText(activity.getString(R.string.wallet_recharge_price,
                    OrderFormatter.formatPrice(deposite.amount), OrderFormatter.formatPrice(deposite.price)));
            // Each row's listener keeps its index i, which equals the row's child position in
            // priceList. updatePriceSelection and onClick both rely on that.
            item.setOnClickListener(new RechargePriceClickListener(activity, i));
            activity.priceList.addView(item);
        }
        if (!deposites.isEmpty()) {
            activity.selectedIndex = 0;
            activity.updatePriceSelection(true, 0);
        }
    }

    void updatePriceSelection(boolean selected, int index) {
        // Ignores indexes outside the rows, such as -1 or an index beyond the last child.
        if (index >= 0 && index < priceList.getChildCount()) {
            priceList.getChildAt(index).setSelected(selected);
        }
    }

    /** Pays the order that the wallet service created. */
    void startPayment(String orderNumber) {
        // Registered before the order is paid so that PaymentService reports the outcome to this
        // activity. onDestroy clears it again.
        PaymentService.getInstance().setCallback(this);
        PaymentService.getInstance().createThirdPartyOrder(orderNumber, promoCode, PayType.WXPAY_APP.payType(),
                new WalletPaymentResultCallback(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_recharge_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        promoCode = getIntent().getStringExtra("promoCode");
        priceList = findViewById(R.id.recharge_price_list);
        findViewById(R.id.wallet_recharge_confirm).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        // Dialog id 828 ties this call to buildDialog, which builds the loading dialog for that
        // id.
        betterShowDialog(828);
        GetRequest request = ErrorLogger.getInstance().newGetRequest();
        // The deposits request carries the account's auth token and the app's user agent as
        // headers, and goes to the account's own service URL.
        request.addHeader("auth-token", getAccount().getInfo().getAuthToken());
        request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        request.setUrl(getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/deposites");
        request.enqueue(new WalletRechargeBalanceHandler(this));
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == 828) {
            return buildProgressDialog(getString(R.string.loading), true);
        }
        return super.buildDialog(id);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            finish();
        } else if (view.getId() == R.id.wallet_recharge_confirm) {
            if (balanceDepositeData == null || selectedIndex < 0) {
                return;
            }
            // selectedIndex indexes the same list the rows were built from, so row i orders
            // balanceDeposites[i].
            BalanceDeposite deposite = balanceDepositeData.balanceDeposites.get(selectedIndex);
            PaymentService.getInstance().createOrder(deposite.productCode, promoCode, "", null, null,
                    new WalletRechargeOrderCallback(this));
            AnalyticsTracker.trackEvent("recharge", "confirm", "click", null);
        }
    }

    @Override
    public void onPaid(Order order) {
        WalletManager.getInstance().refreshBalance();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPayPending() {
        // While a payment is pending, the current order is queried again after one second.
        mHandler.postDelayed(() -> PaymentService.getInstance().queryCurrentOrder(), 1000);
    }

    @Override
    public void onPayError(String errorCode) {
        // The generic failure toast appears only when showNotInstalledToast returns false.
        if (!PaymentCommonUtils.showNotInstalledToast(errorCode)) {
            ToastUtils.showToast(R.string.wallet_pay_failed_content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the setCallback(this) from startPayment once the activity is gone.
        PaymentService.getInstance().setCallback(null);
    }
}
