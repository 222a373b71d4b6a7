/*
 * Implements the shared plan-purchase page: it binds the yearly and monthly SKU views, the
 * recurring checkbox, the payment-method radios and the price labels, and offers setters that
 * subclasses use to fill them. A purchase runs in two stages. startPayment shows the order-query
 * dialog and creates an order from the subclass's codes, and createOrder then requests a
 * third-party order and opens WeChat, Alipay or balance payment according to the pay type on the
 * returned order. SKU, checkbox and radio changes all end in onPaymentOptionChanged.
 */
package com.evernote.paymentNew.PayTab.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.payment.PaymentManager;
import com.evernote.paymentNew.PayTab.abs.AbsPaymentFragment;
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.evernote.paymentNew.PayTab.userBusiness.superVip.SuperVipPaymentFragment;
import com.evernote.ui.new_tier.PaymentWay;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.wallet.PaymentService;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;

import deeplink.DeepLinkHelper;

import java.text.DecimalFormat;
import java.util.Objects;

import pay.PayType;
import payment.PaymentListener;
import payment.PaymentPagerInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePaymentFragment extends AbsPaymentFragment implements CompoundButton.OnCheckedChangeListener, PaymentListener, PaymentPagerInfo, PaymentService.PaymentCallback {
    /**
     * onClick ignores every click until this is set.
     */
    protected BasePaymentInfo paymentInfo;
    protected View yearLayout;
    protected View monthLayout;
    protected View yearSku;
    private TextView yearMonthlyPrice;
    private TextView monthMonthlyPrice;
    private TextView yearMonthNumber;
    private TextView monthMonthNumber;
    private TextView yearDiscount;
    private TextView monthDiscount;
    protected CheckBox recurringCheckBox;
    private View recurringAgreement;
    protected RadioButton alipayButton;
    protected RadioButton wechatButton;
    protected RadioButton balanceButton;
    protected TextView balanceText;
    protected TextView balanceCostText;
    protected TextView balanceDescText;
    protected View monthSku = null;
    protected TextView finalOrderText;
    protected TextView finalOrderExplainText;
    protected TextView finalTipText;
    protected Button paymentButton;
    protected FrameLayout viewContainer;
    protected ViewStub promoBannerStub;

    /**
     * Second stage of a purchase. The pay type sent comes from the current radio and recurring
     * state, but the branch taken below reads the pay type on the returned order. The offer code
     * is read through a cast, so this path requires a CommonPaymentFragment.
     */
    private void createOrder(String orderNumber) {
        PaymentService.getInstance().createThirdPartyOrder(orderNumber, ((CommonPaymentFragment) this).getOfferCode(), getPayType(), new PaymentService.ThirdPartyOrderCallback() {
            @Override
            public void onOrderCreated(OrderWithPayInfo orderWithPayInfo) {
                PayType payType = orderWithPayInfo.order.payType;
                if (payType == PayType.WXPAY_APP || payType == PayType.WXPAY_APP_RECURRING) {
                    // payInfo is a JSON string: the WeChat branch maps it to PayInfo with Gson,
                    // and the other branches parse it as a JSONObject.
                    PaymentService.getInstance().payWithWeChat(BasePaymentFragment.this.getHostActivity(), new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class));
                } else if (payType == PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    try {
                        PaymentService.getInstance().signContract(BasePaymentFragment.this.getHostActivity(), new JSONObject(orderWithPayInfo.payInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (payType == PayType.ALIPAY_APP) {
                    try {
                        PaymentService.getInstance().payWithAlipay(BasePaymentFragment.this.getHostActivity(), new JSONObject(orderWithPayInfo.payInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (payType == PayType.ALIPAY_APP_RECURRING || payType == PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN) {
                    try {
                        PaymentService.getInstance().payWithAlipayQrCode(BasePaymentFragment.this.getHostActivity(), new JSONObject(orderWithPayInfo.payInfo));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (payType == PayType.BALANCE_NON_ITUNES) {
                    PaymentService.getInstance().payByBalance(orderNumber);
                }
            }

            @Override
            public void onOrderFailed() {
                // Closes the order-query dialog that startPayment showed, then hands the failure
                // to the subclass.
                BasePaymentFragment.this.betterRemoveDialog(7052);
                BasePaymentFragment.this.onOrderFailed();
            }
        });
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        if (this.mActivity != null) {
            if (dialogId != 7051) {
                if (dialogId != 7052) {
                    return super.buildDialog(dialogId);
                }
                ProgressDialog progressDialog = new ProgressDialog(this.mActivity);
                progressDialog.setMessage(getString(R.string.order_query_tip));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                return progressDialog;
            }
            ProgressDialog loadingDialog = new ProgressDialog(this.mActivity);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    BasePaymentFragment.this.finishActivity();
                }
            });
            return loadingDialog;
        }
        return super.buildDialog(dialogId);
    }

    /**
     * Disabling greys out the balance option, and if balance was selected the selection moves to
     * Alipay, so getPayType does not pick a balance type from a disabled choice.
     */
    public void setBalanceEnabled(boolean enabled) {
        if (enabled) {
            this.balanceButton.setEnabled(true);
            this.balanceText.setTextColor(Color.parseColor("#ff333333"));
            this.balanceButton.setTextColor(getResources().getColor(R.color.payment_balance_order));
            return;
        }
        this.balanceButton.setEnabled(false);
        this.balanceText.setTextColor(Color.parseColor("#BDBDBD"));
        this.balanceButton.setTextColor(Color.parseColor("#BDBDBD"));
        if (this.balanceButton.isChecked()) {
            this.alipayButton.setChecked(true);
        }
    }

    public void setBalanceVisible(boolean visible) {
        if (visible) {
            this.balanceButton.setVisibility(0);
            this.balanceText.setVisibility(0);
            // The label is replaced only when both a balance string and balance info exist;
            // otherwise it keeps the text it showed before.
            if (!TextUtils.isEmpty(WalletManager.getInstance().getNonITunesBalanceText()) && WalletManager.getInstance().getBalanceInfo() != null) {
                this.balanceText.setText(WalletManager.getInstance().getNonITunesBalanceText() + " " + getString(R.string.ever_coin));
                return;
            }
            return;
        }
        this.balanceButton.setVisibility(8);
        this.balanceText.setVisibility(8);
    }

    public void setMonthlyPriceText(String priceText) {
        if (!TextUtils.isEmpty(priceText)) {
            this.monthMonthlyPrice.setText(priceText);
        }
    }

    /**
     * A null or empty discount hides the badge instead of showing it blank, the same rule as
     * setYearDiscountText.
     */
    public void setMonthDiscountText(String discountText) {
        if (TextUtils.isEmpty(discountText)) {
            this.monthDiscount.setVisibility(8);
            return;
        }
        this.monthDiscount.setVisibility(0);
        this.monthDiscount.setText(discountText);
    }

    public void setMonthLayoutVisible(boolean visible) {
        this.monthLayout.setVisibility(visible ? 0 : 8);
    }

    /**
     * The text is parsed as HTML, so any markup in it is rendered, as in setYearMonthNumberText.
     */
    public void setMonthNumberText(String numberText) {
        this.monthMonthNumber.setText(Html.fromHtml(numberText));
    }

    /**
     * Inflates the banner at most once: after ViewStub.inflate the stub has no parent, so later
     * calls do nothing, and show=false never hides a banner. An empty tag or content keeps the
     * layout's text. The banner only becomes clickable for a non-empty link that DeepLinkHelper
     * recognises.
     */
    public void showPromoBanner(boolean show, String content, String tag, final String link) {
        if (show && this.promoBannerStub != null && this.promoBannerStub.getParent() != null) {
            View inflate = this.promoBannerStub.inflate();
            TextView tagView = (TextView) inflate.findViewById(R.id.promo_banner_tag);
            TextView contentView = (TextView) inflate.findViewById(R.id.promo_banner_content);
            if (!TextUtils.isEmpty(tag)) {
                tagView.setText(tag);
            }
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
            if (!TextUtils.isEmpty(link) && DeepLinkHelper.isKnownDeepLink(link)) {
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BasePaymentFragment basePaymentFragment = BasePaymentFragment.this;
                        basePaymentFragment.startActivity(DeepLinkHelper.getIntentForDeepLink(basePaymentFragment.getAccount(), BasePaymentFragment.this.getContext(), link));
                    }
                });
            }
        }
    }

    public void setRecurringEnabled(boolean enabled) {
        this.recurringCheckBox.setEnabled(enabled);
    }

    /**
     * Sets the checked state before the enabled state. A change in the checked state fires
     * onCheckedChanged, and through it onPaymentOptionChanged.
     */
    public void setRecurringState(boolean enabled, boolean checked) {
        this.recurringCheckBox.setChecked(checked);
        this.recurringCheckBox.setEnabled(enabled);
    }

    public void setYearMonthlyPriceText(String priceText) {
        if (!TextUtils.isEmpty(priceText)) {
            this.yearMonthlyPrice.setText(priceText);
        }
    }

    public void setYearDiscountText(String discountText) {
        if (TextUtils.isEmpty(discountText)) {
            this.yearDiscount.setVisibility(8);
            return;
        }
        this.yearDiscount.setVisibility(0);
        this.yearDiscount.setText(discountText);
    }

    public void setYearLayoutVisible(boolean visible) {
        this.yearLayout.setVisibility(visible ? 0 : 8);
    }

    public void setYearMonthNumberText(String monthText) {
        this.yearMonthNumber.setText(Html.fromHtml(monthText));
    }

    /**
     * Maps the recurring checkbox and the checked radio to a pay-type code. For example, recurring
     * on with Alipay gives ALIPAY_APP_RECURRING, and recurring off with WeChat gives WXPAY_APP.
     * When no radio is checked, the recurring case falls back to BALANCE_PAY_WITH_ALIPAY_APP_SIGN
     * and the one-off case to BALANCE_NON_ITUNES. WeChat is tested before Alipay.
     */
    public int getPayType() {
        if (this.recurringCheckBox.isChecked()) {
            if (this.wechatButton.isChecked()) {
                return PayType.WXPAY_APP_RECURRING.payType();
            }
            if (this.alipayButton.isChecked()) {
                return PayType.ALIPAY_APP_RECURRING.payType();
            }
            if (this.balanceButton.isChecked()) {
                return PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType();
            }
            return PayType.BALANCE_PAY_WITH_ALIPAY_APP_SIGN.payType();
        } else if (this.wechatButton.isChecked()) {
            return PayType.WXPAY_APP.payType();
        } else {
            if (this.alipayButton.isChecked()) {
                return PayType.ALIPAY_APP.payType();
            }
            if (this.balanceButton.isChecked()) {
                return PayType.BALANCE_NON_ITUNES.payType();
            }
            return PayType.BALANCE_NON_ITUNES.payType();
        }
    }

    /**
     * Unlike getPayType, this ignores the recurring state and returns UNKNOWN when no method is
     * checked.
     */
    public PaymentWay getPaymentWay() {
        if (this.wechatButton.isChecked()) {
            return PaymentWay.WX_PAY;
        }
        if (this.alipayButton.isChecked()) {
            return PaymentWay.ALI_PAY;
        }
        if (this.balanceButton.isChecked()) {
            return PaymentWay.BALANCE_PAY;
        }
        return PaymentWay.UNKNOWN;
    }

    public boolean isRecurringChecked() {
        return this.recurringCheckBox.isChecked();
    }

    /**
     * Yearly is selected at first because init selects yearSku.
     */
    public boolean isYearlySelected() {
        return this.yearSku.isSelected();
    }

    /**
     * cost is in hundredths and is divided by 100 as a float, so 1250 shows as "12.5" and 1200 as
     * "12.0", with no fixed decimals. The description line appears only when balance and recurring
     * are both checked at the time of this call.
     */
    public void updateBalanceCost(boolean visible, int cost) {
        boolean showDesc = false;
        if (visible) {
            this.balanceCostText.setVisibility(0);
            this.balanceCostText.setText(Html.fromHtml(getString(R.string.pay_by_balance_cost, new StringBuilder(String.valueOf((((float) cost) * 1.0f) / 100.0f)).toString())));
            if (this.balanceButton.isChecked() && isRecurringChecked()) {
                showDesc = true;
            }
            if (showDesc) {
                this.balanceDescText.setVisibility(0);
                return;
            } else {
                this.balanceDescText.setVisibility(8);
                return;
            }
        }
        this.balanceCostText.setVisibility(8);
        this.balanceDescText.setVisibility(8);
    }

    /**
     * The text is set even when the label is hidden, so a later show displays it.
     */
    public void setFinalOrderExplain(boolean visible, String explain) {
        this.finalOrderExplainText.setVisibility(visible ? 0 : 8);
        this.finalOrderExplainText.setText(explain);
    }

    /**
     * price is in hundredths and is shown with two decimals after a fullwidth currency sign. For
     * example, 1990 gives "19.90" plus the per-year or per-month suffix for the selected SKU, or
     * no suffix when noSuffix is true.
     */
    public void setFinalOrderPrice(boolean visible, boolean noSuffix, int price) {
        if (visible) {
            this.finalOrderText.setVisibility(0);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            StringBuilder sb = new StringBuilder("\uffe5");
            sb.append(decimalFormat.format(price / 100.0f));
            sb.append(noSuffix ? "" : isYearlySelected() ? getString(R.string.suffix_per_year) : getString(R.string.suffix_per_month));
            this.finalOrderText.setText(sb.toString());
            return;
        }
        this.finalOrderText.setVisibility(8);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_payment_fragment;
    }

    /**
     * Runs at the end of onViewCreated, once every view field has been found. All controls report
     * to this fragment and the yearly SKU starts selected. The SKU backgrounds and the payment
     * button colours come from the PaymentPagerInfo methods getTabCount, getCurrentTab and
     * getPageLimit.
     */
    protected void init() {
        this.paymentButton.setOnClickListener(this);
        this.yearSku.setOnClickListener(this);
        this.monthSku.setOnClickListener(this);
        this.recurringCheckBox.setOnCheckedChangeListener(this);
        this.recurringAgreement.setOnClickListener(this);
        this.alipayButton.setOnCheckedChangeListener(this);
        this.wechatButton.setOnCheckedChangeListener(this);
        this.balanceButton.setOnCheckedChangeListener(this);
        this.yearSku.setSelected(true);
        this.yearSku.setBackgroundResource(getTabCount());
        this.monthSku.setBackgroundResource(getTabCount());
        this.paymentButton.setBackgroundColor(getCurrentTab());
        this.paymentButton.setTextColor(getPageLimit());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 0 && requestCode == 1006) {
            if (this instanceof SuperVipPaymentFragment) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).queryCurrentOrder();
            } else {
                PaymentService.getInstance().queryOrder(((CommonPaymentFragment) this).getOfferCode());
            }
        } else if (requestCode == 1) {
            if (resultCode == -1) {
                createOrder(intent.getStringExtra("ORDER_NUMBER"));
            } else {
                betterRemoveDialog(7052);
            }
        } else if (isDialogShowing(7052)) {
            betterRemoveDialog(7052);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        handleCheckedChange(compoundButton, isChecked);
        onPaymentOptionChanged();
    }

    /**
     * Clicking the SKU that is already selected returns early, so onPaymentOptionChanged fires
     * only on a real change. Selecting one SKU always clears the other.
     */
    @Override
    public void onClick(View view) {
        if (this.paymentInfo != null) {
            if (view.getId() == R.id.payment_button) {
                startPayment();
            } else if (view.getId() == R.id.payment_recurring_agreement) {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/legal/commercial_terms.php")));
            } else {
                if (view.getId() == R.id.sku_by_year) {
                    if (this.yearSku.isSelected()) {
                        return;
                    }
                    this.yearSku.setSelected(true);
                    this.monthSku.setSelected(false);
                } else if (view.getId() == R.id.sku_by_month) {
                    if (this.monthSku.isSelected()) {
                        return;
                    }
                    this.yearSku.setSelected(false);
                    this.monthSku.setSelected(true);
                }
                onPaymentOptionChanged();
            }
        }
    }

    protected abstract void onOrderFailed();

    protected abstract void onPaymentOptionChanged();

    protected void handleCheckedChange(CompoundButton compoundButton, boolean isChecked) {
    }

    /**
     * First stage of a purchase: shows the order-query dialog, then creates an order from the
     * subclass's SKU, offer and redemption codes. A result with an order number moves on to
     * createOrder. A failure here only closes the dialog and does not call the onOrderFailed hook.
     */
    protected void startPayment() {
        betterShowDialog(7052);
        PaymentService.getInstance().createOrder(((CommonPaymentFragment) this).getSkuCode(), ((CommonPaymentFragment) this).getOfferCode(), ((CommonPaymentFragment) this).getRedemptionCode(), null, null, new PaymentService.OrderCallback() {
            @Override
            public void onOrderCreated(OrderResult orderResult) {
                if (orderResult.order != null && !TextUtils.isEmpty(orderResult.order.orderNumber)) {
                    if (BasePaymentFragment.this.getPaymentWay() == PaymentWay.BALANCE_PAY) {
                        Objects.requireNonNull(WalletManager.getInstance());
                    }
                    BasePaymentFragment.this.createOrder(orderResult.order.orderNumber);
                }
            }

            @Override
            public void onOrderFailed() {
                BasePaymentFragment.this.betterRemoveDialog(7052);
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.viewContainer = (FrameLayout) view.findViewById(R.id.viewContainer);
        this.yearLayout = view.findViewById(R.id.sku_by_year_layout);
        this.monthLayout = view.findViewById(R.id.sku_by_month_layout);
        this.yearSku = view.findViewById(R.id.sku_by_year);
        this.monthSku = view.findViewById(R.id.sku_by_month);
        this.yearMonthlyPrice = (TextView) view.findViewById(R.id.monthly_price_year);
        this.monthMonthlyPrice = (TextView) view.findViewById(R.id.monthly_price_month);
        this.yearMonthNumber = (TextView) view.findViewById(R.id.month_number_year);
        this.monthMonthNumber = (TextView) view.findViewById(R.id.month_number_month);
        this.yearDiscount = (TextView) view.findViewById(R.id.payment_year_discount);
        this.monthDiscount = (TextView) view.findViewById(R.id.payment_month_discount);
        view.findViewById(R.id.payment_recurring_layout);
        this.recurringAgreement = view.findViewById(R.id.payment_recurring_agreement);
        this.recurringCheckBox = (CheckBox) view.findViewById(R.id.payment_recurring_checkbox);
        view.findViewById(R.id.payment_recurring_checkbox_cover);
        view.findViewById(R.id.payment_recurring_agreement);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.product_bundle_container);
        view.findViewById(R.id.payment_need_pay_layout);
        this.alipayButton = (RadioButton) view.findViewById(R.id.payment_cb_alipay);
        this.wechatButton = (RadioButton) view.findViewById(R.id.payment_cb_wechat);
        this.balanceButton = (RadioButton) view.findViewById(R.id.payment_cb_balance);
        this.balanceText = (TextView) view.findViewById(R.id.balance);
        this.balanceCostText = (TextView) view.findViewById(R.id.balance_cost);
        this.balanceDescText = (TextView) view.findViewById(R.id.balance_desc);
        this.promoBannerStub = (ViewStub) view.findViewById(R.id.promo_banner_stub);
        this.finalOrderText = (TextView) view.findViewById(R.id.payment_final_order);
        this.finalOrderText.setTextColor(getResources().getColor(R.color.payment_wechat_color));
        this.finalOrderExplainText = (TextView) view.findViewById(R.id.payment_final_order_explain);
        this.finalOrderExplainText.setTextColor(getResources().getColor(R.color.payment_wechat_color));
        this.finalTipText = (TextView) view.findViewById(R.id.payment_final_tip);
        TextView textView = (TextView) view.findViewById(R.id.payment_no_need_pay_tip);
        this.paymentButton = (Button) view.findViewById(R.id.payment_button);
        init();
    }
}
