/*
 * Shows a purchase sheet for one product. On creation it reads product and feature extras from the
 * intent and asks PaymentService to create an order behind a cancelable loading dialog. It also
 * posts a separate display_create request whose reply goes to PromotionBannerCallback. It listens
 * to WalletManager, so both balance updates and the created order pass through onBalanceChanged,
 * which decides whether the balance covers the charged price. The purchase button pays from
 * balance, opens recharge, or creates a third-party order, according to the checked option, and
 * PaymentService reports back through onPaid, onPayPending, onPayError or onCancel.
 */
package com.obnevio.wallet;

import app.network.timeout.ErrorLogger;
import request.PostRequest;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.paymentNew.PayTab.common.PaymentCommonUtils;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.evernote.util.Global;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.reply.model.BalanceInfo;
import pay.PayType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wxapi.PayResultHandler;
import format.OrderFormatter;

/**
 * A common payment activity.
 */

public class WalletPaymentActivity extends EvernoteFragmentActivity
        implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        PaymentService.PaymentCallback,
        WalletManager.WalletListener {

    public static final int PAYMENT_STATE_NONE = 0;
    // UI Components
    TextView purchaseButton;
    // UI Components
    TextView agreementTips;
    /**
     * Taken from the launching intent's extras; productCode is also returned to the caller on
     * success and sent with the display_create request.
     */
    private String productCode;
    private String productName;
    private String featureType;
    private String featureData;
    private CheckBox agreementCheckBox;
    private TextView balanceText;
    private TextView originalPriceText;
    private TextView realPriceAmount;
    private TextView originalPriceCurrency;
    private RadioButton balanceRadio;
    private RadioButton wechatRadio;
    private RadioButton alipayRadio;

    // Payment data

    private Order order;
    /**
     * True only when a loaded balance exceeds the order's charged price; recomputed in
     * onBalanceChanged and read when the purchase button chooses between paying and recharging.
     */
    private boolean hasSufficientBalance;

    /**
     * Counts delayed order queries made for pending results; it is not reset while this activity
     * lives.
     */
    private int retryCount;

    /**
     * Chooses between the balance-payment and insufficient-funds labels from hasSufficientBalance
     * alone.
     */
    static void updatePurchaseButtonText(WalletPaymentActivity view) {
        if (view.hasSufficientBalance) {
            view.purchaseButton.setText(R.string.pay_by_balance);
        } else {
            view.purchaseButton.setText(R.string.insufficient_fund);
        }
    }

    /** Shows the balance, and whether it pays the order, once either is known. */
    @Override
    public void onBalanceChanged() {
        // The balance may not be loaded and the order may not be created yet, so each half of this
        // method runs only once its own data exists.
        BalanceInfo balance = WalletManager.getInstance().getBalanceInfo();
        if (balance != null) {
            balanceText.setText(WalletManager.getInstance().getNonITunesBalanceText() + " " + getString(R.string.ever_coin));
        }
        if (order != null) {
            // The balance must be strictly greater than the charged price: with a balance of 1000,
            // an order charged 999 counts as covered, and one charged 1000 does not. A null
            // balance counts as not covered.
            hasSufficientBalance = balance != null && balance.nonITunesBalanceInCents > order.chargedPrice;
            updatePurchaseButtonText(this);
        }
    }

    @Override
    public void onPayError(String stateCode) {
        // If showNotInstalledToast handles this state code and returns true, the failure dialog is
        // skipped.
        if (PaymentCommonUtils.showNotInstalledToast(stateCode)) {
            return;
        }

        // For any other error, the positive button opens a support page in WebActivity and the
        // negative button only dismisses the dialog.
        new ENAlertDialogBuilder(this)
                .setMessage(R.string.wallet_pay_failed_content)
                .setPositiveButton(
                        R.string.wallet_pay_failed_contact_service,
                        (dialog, which) -> {
                            dialog.dismiss();
                            startActivity(WebActivity.createPlainUrlIntent(this, Uri.parse("https://helpdesk.example/im_client/")));
                        })
                .setNegativeButton(
                        R.string.cancel,
                        (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public void onPayPending() {
        // limit to 10 times
        if (retryCount >= 10) {
            return;
        }

        // Asks PaymentService again about the current order after 1000 ms on mHandler.
        mHandler.postDelayed(() -> {
            PaymentService.getInstance().queryCurrentOrder();
            retryCount++;
        }, 1000);
    }

    @Override
    public void onPaid(Order order) {
        // Returns the product code and a PAID status with RESULT_OK. finish() only schedules the
        // close, so the toast after it still shows.
        Intent intent = new Intent();
        intent.putExtra("result_production_code", this.productCode);
        intent.putExtra("result_payment_status", "PAID");
        setResult(Activity.RESULT_OK, intent);
        finish();

        ToastUtils.makeToast(R.string.pay_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
        // do nothing
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK pays the current order from balance. The recharge screen
        // is started with request code 2, which this switch ignores.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    PaymentService.getInstance().payByBalance(order.orderNumber);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Calls with isChecked false are ignored, so only the newly selected option updates the
        // label and the analytics event.
        if (isChecked && buttonView == balanceRadio) {
            if (hasSufficientBalance) {
                purchaseButton.setText(R.string.pay_by_balance);
            } else {
                purchaseButton.setText(R.string.insufficient_fund);
            }

            AnalyticsTracker.trackEvent("payment", "method", "balance", null);
        } else if (isChecked && (buttonView == wechatRadio || buttonView == alipayRadio)) {
            purchaseButton.setText(R.string.confirm_purchase);

            // Any checked option other than balance reaching this branch is one of the two
            // third-party options, so the tracked label is chosen between those two.
            AnalyticsTracker.trackEvent("payment", "method", buttonView == wechatRadio ? "wechat" : "alipay", null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_btn:
                // This activity becomes the payment callback only when purchase is tapped;
                // onDestroy clears it again.
                PaymentService.getInstance().setCallback(this);

                if (balanceRadio.isChecked()) { //Balance
                    // Blocks repeated taps for 3000 ms while a balance payment or recharge starts;
                    // onResume also re-enables the button.
                    purchaseButton.setEnabled(false);
                    purchaseButton.postDelayed(() -> purchaseButton.setEnabled(true), 3000);
                    if (hasSufficientBalance) {
                        PaymentService.getInstance().payByBalance(order.orderNumber);
                    } else {
                        // Without enough balance, the recharge screen opens instead, with request
                        // code 2.
                        WalletRechargeActivity.startForResult(this, 2);
                    }
                } else { // Third party pay
                    String orderNumber = order.orderNumber;
                    // The pay type is WXPAY_APP when wechatRadio is checked and ALIPAY_APP
                    // otherwise; the outcome reaches WalletPaymentResultCallback.
                    PaymentService.getInstance().createThirdPartyOrder(
                            orderNumber,
                            "",
                            wechatRadio.isChecked() ? PayType.WXPAY_APP.payType() : PayType.ALIPAY_APP.payType(),
                            new WalletPaymentResultCallback(this));
                }
                AnalyticsTracker.trackEvent("payment", "confirm", "click", null);
                break;
            case R.id.close:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        productName = getIntent().getStringExtra("production_name");
        productCode = getIntent().getStringExtra("production_code");
        featureType = getIntent().getStringExtra("feature_type");
        featureData = getIntent().getStringExtra("feature_data");
        ((TextView) findViewById(R.id.product_name)).setText("「" + productName + "」");

        balanceText = (TextView) findViewById(R.id.balance);


        // Shows the balance already held by WalletManager straight away; later updates arrive
        // through the listener registered further down.
        if (WalletManager.getInstance().getNonITunesBalanceText() != null
                && WalletManager.getInstance().getBalanceInfo() != null) {
            balanceText.setText(WalletManager.getInstance().getNonITunesBalanceText() + " " + getString(R.string.ever_coin));
        }
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
        agreementTips = (TextView) findViewById(R.id.agreement_tips);
        purchaseButton = (TextView) findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(this);
        agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckedListener(this));
        String term = getString(R.string.wallet_terms_of_service);
        String content = getString(R.string.agreement_tips);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Finds the terms phrase inside the tip text so that the colour span and TermsLinkSpan
        // cover exactly that range.
        int start = content.indexOf(term);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), start, start + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod makes the checkbox text pass taps on clickable spans to those spans.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        ssb.setSpan(new TermsLinkSpan(this), start, start + term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCheckBox.setText(ssb);
        originalPriceText = (TextView) findViewById(R.id.original_price);
        // The original price and its currency are struck through, and they are shown only when the
        // charged price differs from the total.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        findViewById(R.id.close).setOnClickListener(this);
        balanceRadio =  findViewById(R.id.payment_cb_balance);
        wechatRadio =  findViewById(R.id.payment_cb_wechat);
        alipayRadio =  findViewById(R.id.payment_cb_alipay);
        balanceRadio.setOnCheckedChangeListener(this);
        wechatRadio.setOnCheckedChangeListener(this);
        alipayRadio.setOnCheckedChangeListener(this);

        realPriceAmount = findViewById(R.id.real_price_amount);
        originalPriceCurrency = findViewById(R.id.original_price_currency);
        originalPriceCurrency.setPaintFlags(originalPriceCurrency.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        PayResultHandler.getInstance().setWalletMode();
        WalletManager.getInstance().addListener(this);
        WalletManager.getInstance().refreshBalance();

        // Dialog 1 is built in onCreateDialog. It is removed when the order is created or fails,
        // and cancelling it finishes the activity.
        betterShowDialog(1);
        //创建订单
        PaymentService.getInstance().createOrder(
                productCode,
                "",
                "",
                featureType,
                featureData,
                new PaymentService.OrderCallback() {
                    @Override
                    public void onOrderCreated(OrderResult result) {
                        betterRemoveDialog(1);
                        // The order is stored before onBalanceChanged runs so that call can
                        // compare the balance with the charged price.
                        WalletPaymentActivity.this.order = result.order;
                        onBalanceChanged();

                        realPriceAmount.setText(OrderFormatter.formatPrice(result.order.chargedPrice));
                        // If, for example, the charged price is 800 and the total is 1000, both
                        // prices show with the total struck through; if they are equal, the
                        // struck-through total and its currency are hidden.
                        if (result.order.chargedPrice == result.order.totalPrice) {
                            originalPriceText.setVisibility(View.GONE);
                            originalPriceCurrency.setVisibility(View.GONE);
                        } else {
                            originalPriceText.setVisibility(View.VISIBLE);
                            originalPriceCurrency.setVisibility(View.VISIBLE);
                            originalPriceText.setText(OrderFormatter.formatPrice(result.order.totalPrice));
                        }
                    }

                    @Override
                    public void onOrderFailed() {
                        betterRemoveDialog(1);
                    }
                }
        );


        WalletManager.getInstance().addListener(this);

        // This local copy shadows the field; the same code goes into the query string and to
        // PromotionBannerCallback.
        String productCode = this.productCode;
        String authToken = "";
        try {
            // Stays empty if reading the account throws, and the request is still sent with this
            // empty value in the "auth-token" header.
            authToken = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        PostRequest createOrderRequest = ErrorLogger.getInstance().post();
        createOrderRequest.addHeader("auth-token", authToken);
        createOrderRequest.addQueryParam("productCode", productCode);
        createOrderRequest.addQueryParam("clientType", "ANDRIOD");

        createOrderRequest.setUrl(
                Global.accountManager().getAccount().getInfo().getServiceUrl()
                        + "/third/wallet/orders/v1/display_create");
        // Runs independently of the createOrder call above; its reply is handled only by
        // PromotionBannerCallback.
        createOrderRequest.enqueue(new PromotionBannerCallback(this, productCode));

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                // Because cancelling on an outside touch is disabled, only a back press cancels
                // the dialog, and that closes the screen while the order is still loading.
                dialog.setOnCancelListener(dialog1 -> finish());

                return dialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PaymentService and WalletManager are shared singletons, so both references to this
        // activity are cleared on destroy.
        PaymentService.getInstance().setCallback(null);
        WalletManager.getInstance().removeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_payment_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the purchase button on return, for example from recharge, even if the 3000 ms
        // delay set in onClick has not passed.
        purchaseButton.setEnabled(true);
    }
}
