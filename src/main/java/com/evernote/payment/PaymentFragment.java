/*
 * Drives a checkout screen for one order. onCreateView binds views and listeners, applies the tier
 * colors, shows the loading dialog and loads order data on an io thread. bindOrder turns the
 * loaded JSON into the shared order field and sets the initial channel, recurring box and SKU from
 * it. SKU clicks, the recurring box and the channel radios then change order and call
 * refreshPricing and updatePrices to redraw the price texts. submitPayment picks one
 * PaymentManager call from the subscription flag, the checked channel and the recurring box.
 * paymentCallback turns the result into a toast, the shared error view or a switch to
 * PaymentFinishFragment.
 */
package com.evernote.payment;

import app.note.ServiceLevel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.LocaleUtil;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import component.ComponentRegistry;

import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.single.SingleFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public class PaymentFragment extends EvernoteFragment {
    /**
     * Built by bindOrder and null until order JSON with at least one key arrives; many methods
     * return early or skip their order work while it is null.
     */
    ContentStatus order;

    //支付宝
    private RadioButton alipayRadio;
    //微信
    private RadioButton wechatRadio;

    private Button payButton;
    private TextView monthlyPriceYear;
    private TextView monthlyPriceMonth;
    private TextView yearDiscount;
    private TextView monthDiscount;
    private TextView finalTip;
    private TextView noNeedPayTip;

    private TextView finalOrderPrice;
    private TextView finalOrderExplain;

    //年订阅项
    private View yearSkuView;
    //月订阅项
    private View monthSkuView;
    //自动续订
    CheckBox recurringCheckBox;
    //总体布局
    private View rootView;
    //自动续订系列布局
    private ConstraintLayout recurringLayout;
    //需要支付的布局
    private View needPayLayout;
    private LinearLayout unsupportContainer;
    private RelativeLayout paymentContainer;
    private TextView unsupportDesc;
    private ServiceLevel serviceLevel;

    private ViewStub errorViewStub;
    private View errorView;

    private PluralFormatter priceFormatter;

    boolean recurringSelected;
    /**
     * Created in onCreateView with the offer code from the arguments; its fragment field is how
     * the load step reaches the host activity to show the loading dialog.
     */
    GridDownloadClickListener presenter;

    /**
     * Resource for the start of the recurring checkbox label. updateRecurringText reads it on
     * every redraw, so change it through setDescription or applyDescription, which redraw the
     * label at once.
     */
    @StringRes
    private int descriptionRes = R.string.yx_alipay_recurring_description;

    /**
     * Static form of setDescription for callers elsewhere in the package: it stores the resource
     * and redraws the label, including the order's recurring suffix.
     */
    static void applyDescription(PaymentFragment fragment, int description) {
        fragment.descriptionRes = description;
        fragment.updateRecurringText(false);
    }

    /**
     * Shows the loading dialog before calling PaymentManager. Every PaymentListener callback
     * except onPending removes that same dialog id. A new path that returns without a callback
     * would leave the dialog up.
     */
    private void submitPayment() {
        // Before the order has loaded, nothing is submitted and no loading dialog is shown.
        if (order == null) {
            return;
        }
        mActivity.betterShowDialog(828);
        String productCodes = order.getProductCodes();

        // For subscriptions, the checked radio picks Alipay or WeChat, and the recurring box picks
        // between the contract or sign call (recurring) and the plain order call (one-off).
        if (order.isSubscription()) {

            if (alipayRadio.isChecked()) {
                if (recurringCheckBox.isChecked()) {
                    //payRecurringByAlipay
                    PaymentManager.getInstance(getAccount().getAccountInfo())
                            .payByAlipayContract(mActivity, productCodes, true, paymentCallback);
                } else {
                    //payOnceByAlipay
                    PaymentManager.getInstance(getAccount().getAccountInfo())
                            .payByAlipayOrder(mActivity, productCodes, true, paymentCallback);
                }
            } else {
                if (recurringCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo())
                            .payByWechatSign(mActivity, productCodes, true, paymentCallback);

                } else {
                    //payOnceByWechat
                    PaymentManager.getInstance(getAccount().getAccountInfo())
                            .payByWechat(mActivity, productCodes, true, paymentCallback);

                }
            }

            AnalyticsTracker.trackEvent("payment", "click_confirm_payment", "android", null);
        } else {
            // Non-subscription orders go through Alipay whichever radio is checked; an unticked
            // box uses payByAlipayOnce.
            if (recurringCheckBox.isChecked()) {
                //payRecurringByAlipay
                PaymentManager.getInstance(getAccount().getAccountInfo())
                        .payByAlipayContract(mActivity, productCodes, true, paymentCallback);
            } else {
                //payOnceByAlipay
                PaymentManager.getInstance(getAccount().getAccountInfo())
                        .payByAlipayOnce(mActivity, productCodes, paymentCallback);
            }
            // This event name differs from the subscription branch, so analytics can tell
            // confirmed payments apart from confirmed non-subscription orders.
            AnalyticsTracker.trackEvent("payment", "click_confirm_order", "android", null);
        }
    }

    /**
     * Marks the monthly SKU on the order. When WeChat is checked and the order lacks one of the
     * two plans, the recurring box and its wording are set to match what the order supports. Then
     * the card states are restyled by tier.
     */
    private void selectMonthlySku() {
        if (order != null) {
            // 1: monthly sku
            order.setSkuType(1);

            if (wechatRadio.isChecked()) {
                // If both plans exist, the recurring box keeps whatever state the user left it in.
                if (!order.hasMonthlyPlan() || !order.hasYearlyPlan()) {
                    if (order.supportsWechatRecurring()) {
                        // WeChat recurring wins when available; otherwise, if only Alipay
                        // recurring exists, the box is cleared and the Alipay wording is used.
                        recurringCheckBox.setChecked(true);
                        setDescription(R.string.yx_wechat_pay_recurring_description);
                    } else if (order.supportsAlipayRecurring()) {
                        recurringCheckBox.setChecked(false);
                        setDescription(R.string.yx_alipay_recurring_description);
                    } else {
                        // With neither channel able to recur, prices are recomputed as one-off.
                        refreshPricing(false);
                    }
                }
            }
            updateRecurringText(false);
        }
        // PREMIUM marks the chosen card with the selected state and PLUS with the activated state;
        // any other level leaves both cards untouched.
        if (serviceLevel == ServiceLevel.PREMIUM) {
            monthSkuView.setSelected(true);
            monthSkuView.setActivated(false);
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(true);
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(false);
        }
    }

    /**
     * Responds to the recurring box. Checked: if only one channel supports recurring and its radio
     * isn't checked, that radio is checked instead of repricing here. Otherwise prices are
     * recomputed with recurring on. Unchecked: prices are recomputed as one-off, and the label
     * drops the order's recurring suffix because skip is !checked.
     */
    final void applyRecurringChoice(boolean checked) {
        if (checked) {
            if (order == null) {
                refreshPricing(false);
            } else {
                // Example: WeChat recurring true, Alipay recurring false, Alipay radio checked →
                // the WeChat radio is checked and refreshPricing isn't called on this path.
                if (order.supportsWechatRecurring() && !order.supportsAlipayRecurring() && !wechatRadio.isChecked()) {
                    wechatRadio.setChecked(true);
                } else if (!order.supportsWechatRecurring() && order.supportsAlipayRecurring() && !alipayRadio.isChecked()) {
                    alipayRadio.setChecked(true);
                } else {
                    // Reached when both channels recur, neither does, or the matching radio is
                    // already checked.
                    refreshPricing(true);
                }
            }
        } else {
            refreshPricing(false);
        }
        updateRecurringText(!checked);
    }

    private void setDescription(@StringRes int description) {
        descriptionRes = description;
        updateRecurringText(false);
    }

    /**
     * Label is the description text plus the order's recurring text; the suffix is left off when
     * asked to skip or before an order exists.
     */
    private void updateRecurringText(boolean skipRecurringText) {
        String recurringText = getResources().getString(descriptionRes);
        if (!skipRecurringText && order != null) {
            recurringText = recurringText.concat(order.getRecurringText());
        }
        recurringCheckBox.setText(recurringText);
    }

    /**
     * Shows the chosen SKU's final price with the yearly or monthly template. For yearly it also
     * shows how that total is made of monthly prices.
     */
    private void updatePrices() {
        if (order == null) {
            return;
        }
        final @StringRes int priceRes = order.isYearly()
                ? R.string.yx_payment_yearly_price
                : R.string.yx_payment_monthly_price;
        // An empty price for the chosen SKU leaves the previous final-price text in place.
        if (!TextHighlightUtil.isEmpty(order.isYearly() ? order.yearlyPrice : order.monthlyPrice)) {
            finalOrderPrice.setText(priceFormatter.format(
                    priceRes, "N",
                    order.isYearly() ? order.yearlyPrice : order.monthlyPrice));
        }
        if (order.isYearly()) {
            finalOrderExplain.setVisibility(View.VISIBLE);
            // Example: yearMonthlyPrice "30" gives "(30*" followed by the twelve-month string and
            // ")".
            finalOrderExplain.setText(new StringBuilder("(")
                    .append(order.yearMonthlyPrice).append("*")
                    .append(getString(R.string.yx_payment_twelve_month)).append(")")
                    .toString());
        } else {
            finalOrderExplain.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the per-month price on both SKU cards. It reads order without a null check, so it must
     * run only after bindOrder has set order.
     */
    private void updateMonthlyPrices() {
        if (!TextHighlightUtil.isEmpty(order.yearMonthlyPrice)) {
            monthlyPriceYear.setText(priceFormatter.format(
                    R.string.yx_payment_monthly_price, "N", order.yearMonthlyPrice));
        }

        if (!TextHighlightUtil.isEmpty(order.monthMonthlyPrice)) {
            monthlyPriceMonth.setText(priceFormatter.format(
                    R.string.yx_payment_monthly_price, "N", order.monthMonthlyPrice));

        }
    }


    /**
     * Stores the recurring flag on the order, reruns its discount, total and final-price
     * computations in that order, then redraws the cards and the final price. It does nothing
     * before an order exists.
     */
    final void refreshPricing(boolean recurring) {
        if (order == null) {
            return;
        }
        order.setRecurring(recurring);
        order.computeDiscounts();
        order.computeTotals();
        order.computeFinalPrice();
        updateMonthlyPrices();
        updatePrices();
    }


    /**
     * Same flow as selectMonthlySku, but marks SKU type 0 and moves the selected or activated
     * state to the yearly card.
     */
    private void selectYearlySku() {
        if (order != null) {
            // 0: yearly sku
            order.setSkuType(0);

            if (wechatRadio.isChecked()) {
                if (!order.hasMonthlyPlan() || !order.hasYearlyPlan()) {
                    if (order.supportsWechatRecurring()) {
                        recurringCheckBox.setChecked(true);
                        setDescription(R.string.yx_wechat_pay_recurring_description);
                    } else if (order.supportsAlipayRecurring()) {
                        recurringCheckBox.setChecked(false);
                        setDescription(R.string.yx_alipay_recurring_description);
                    } else {
                        refreshPricing(false);
                    }
                }
            }
            updateRecurringText(false);
        }
        if (serviceLevel == ServiceLevel.PREMIUM) {
            yearSkuView.setSelected(true);
            yearSkuView.setActivated(false);
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            yearSkuView.setSelected(false);
            yearSkuView.setActivated(true);
            monthSkuView.setSelected(false);
            monthSkuView.setActivated(false);
        }
    }

    /**
     * Reflects the box as drawn, which can differ from the recurring flag last passed to
     * refreshPricing.
     */
    public boolean isRecurringChecked() {
        return recurringCheckBox.isChecked();
    }

    public void refreshDescription() {
        updateRecurringText(false);
    }

    /**
     * Hides a discount badge when its text is null or empty, so an old badge doesn't stay visible.
     * Like updateMonthlyPrices, it needs a loaded order.
     */
    void updateDiscountTips() {
        if (TextUtils.isEmpty(order.yearDiscountText)) {
            yearDiscount.setVisibility(View.GONE);
        } else {
            yearDiscount.setVisibility(View.VISIBLE);
            yearDiscount.setText(order.yearDiscountText);
        }

        if (TextUtils.isEmpty(order.monthDiscountText)) {
            monthDiscount.setVisibility(View.GONE);
        } else {
            monthDiscount.setVisibility(View.VISIBLE);
            monthDiscount.setText(order.monthDiscountText);
        }
    }

    /**
     * Acts only when the order has a payment tip. Subscriptions show the pay layout with the tip
     * and the confirm-payment label; other orders hide that layout and show the tip in the
     * no-payment text.
     */
    void updatePaymentTip() {
        if (!TextUtils.isEmpty(order.paymentTip)) {
            if (order.isSubscription()) {
                needPayLayout.setVisibility(View.VISIBLE);
                noNeedPayTip.setVisibility(View.GONE);
                finalTip.setText(order.paymentTip);
                payButton.setText(R.string.yx_confirm_payment);
            } else {
                needPayLayout.setVisibility(View.GONE);
                noNeedPayTip.setVisibility(View.VISIBLE);
                noNeedPayTip.setText(order.paymentTip);
                payButton.setText(R.string.yx_confirm_no_payment);
            }
        }
    }


    /**
     * Sets up the screen from loaded order JSON: lock state, channel radio, pricing, the yearly
     * recurring default, recurring visibility, the supported or unsupported panel, the starting
     * SKU and the final price. Null JSON or JSON with no keys leaves everything as it was.
     */
    void bindOrder(JSONObject orderInfo) {
        if (null == orderInfo || !orderInfo.keys().hasNext()) {
            return;
        }
        order = new ContentStatus(this, serviceLevel, orderInfo);
        // A locked order disables the box, and the first pricing pass uses recurring equal to the
        // lock flag.
        recurringCheckBox.setEnabled(!order.recurringLocked);

        // The order's preference picks the radio only when both channels support recurring;
        // otherwise the radios keep their current state.
        if (order.supportsWechatRecurring() && order.supportsAlipayRecurring()) {
            if (order.prefersWechat()) {
                wechatRadio.setChecked(true);
            } else {
                alipayRadio.setChecked(true);
            }
        }

        refreshPricing(order.recurringLocked);

        // The yearly SKU defaults to recurring when the checked channel supports it. If the state
        // changes, setChecked runs the box's change listener.
        if (order.skuType == 0 && ((alipayRadio.isChecked() && order.supportsAlipayRecurring())
                || (wechatRadio.isChecked() && order.supportsWechatRecurring()))) {
            recurringCheckBox.setChecked(true);
        }

        updateMonthlyPrices();

        if (order != null) {
            if (order.showRecurring()) {
                recurringLayout.setVisibility(View.VISIBLE);
            } else {
                // When recurring is hidden, the box is forced off and disabled, and
                // applyRecurringChoice(false) reprices as one-off and drops the label suffix.
                recurringCheckBox.setChecked(false);
                recurringCheckBox.setEnabled(false);
                applyRecurringChoice(false);
                recurringLayout.setVisibility(View.GONE);
            }
            if (order.isSupported()) {
                paymentContainer.setVisibility(View.VISIBLE);
                unsupportContainer.setVisibility(View.GONE);
            } else {
                paymentContainer.setVisibility(View.GONE);
                unsupportContainer.setVisibility(View.VISIBLE);
                unsupportDesc.setText(order.getUnsupportedDesc());
            }
        }

        Bundle bundle = getArguments();
        // Only the exact value "paymentIntentExtraMontyly" opens on the monthly SKU; a missing or
        // different value falls back to yearly.
        if (null != bundle && !TextUtils.isEmpty(bundle.getString("paymentMethod")) && "paymentIntentExtraMontyly".equals(bundle.getString("paymentMethod"))) {
            selectMonthlySku();
        } else {
            selectYearlySku();
        }

        // Drawn last so the final price matches the SKU chosen just above.
        updatePrices();
    }

    @Override
    public void onClick(View view) {
        // Whatever view was clicked, the order's final price is recomputed afterwards once an
        // order exists.
        switch (view.getId()) {
            case R.id.payment_button:
                //通知PaymentManager下单并拉起支付
                submitPayment();
                break;
            case R.id.payment_recurring_agreement:
                // Opens the agreement page through an ACTION_VIEW intent, which leaves this screen
                // for whatever app handles the link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/legal/commercial_terms.php"));
                startActivity(intent);
                break;
            // SKU clicks change the selection, then redraw the final price for the new SKU.
            case R.id.sku_by_year:
                selectYearlySku();
                updatePrices();
                break;
            case R.id.sku_by_month:
                selectMonthlySku();
                updatePrices();
                break;
            case R.id.payment_unsupport_back:
                finishActivity();
                break;
            default:
                break;
        }
        if (order != null) {
            order.computeFinalPrice();
        }
    }


    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments: the bundle is read without a null check for the offer code and the
        // serialized service level.
        rootView = inflater.inflate(R.layout.layout_payment_fragment, container, false);
        Bundle bundle = getArguments();
        String offerCode = bundle.getString("paymentOfferCode");
        serviceLevel = (ServiceLevel) bundle.getSerializable("servicelevel");

        // The error stub is in the host activity's layout, not in rootView, so it is looked up
        // through the activity.
        errorViewStub = (ViewStub) getHostActivity().findViewById(R.id.payment_error_view_stub);

        yearSkuView = rootView.findViewById(R.id.sku_by_year);
        needPayLayout = rootView.findViewById(R.id.payment_need_pay_layout);
        // The yearly card shows as selected before any order data exists.
        yearSkuView.setSelected(true);
        monthSkuView = rootView.findViewById(R.id.sku_by_month);
        yearSkuView.setOnClickListener(this);
        monthSkuView.setOnClickListener(this);
        monthlyPriceYear = rootView.findViewById(R.id.monthly_price_year);
        TextView monthNumberYear = rootView.findViewById(R.id.month_number_year);
        monthlyPriceMonth = rootView.findViewById(R.id.monthly_price_month);
        TextView monthNumberMonth = rootView.findViewById(R.id.month_number_month);
        finalOrderPrice = rootView.findViewById(R.id.payment_final_order);
        finalOrderExplain = rootView.findViewById(R.id.payment_final_order_explain);
        payButton = rootView.findViewById(R.id.payment_button);
        payButton.setOnClickListener(this);
        yearDiscount = rootView.findViewById(R.id.payment_year_discount);
        monthDiscount = rootView.findViewById(R.id.payment_month_discount);
        finalTip = rootView.findViewById(R.id.payment_final_tip);
        noNeedPayTip = rootView.findViewById(R.id.payment_no_need_pay_tip);
        recurringCheckBox = rootView.findViewById(R.id.payment_recurring_checkbox);
        recurringCheckBox.setOnCheckedChangeListener(new Participant(this));

        recurringLayout = rootView.findViewById(R.id.payment_recurring_layout);

        paymentContainer = rootView.findViewById(R.id.payment_container);

        unsupportContainer = rootView.findViewById(R.id.payment_unsupport_container);
        Button backBtn = rootView.findViewById(R.id.payment_unsupport_back);
        backBtn.setOnClickListener(this);
        unsupportDesc = rootView.findViewById(R.id.payment_unsupport_desc);

        // PLUS and PREMIUM each get their own price and title colors; other levels keep the
        // layout's colors.
        if (serviceLevel == ServiceLevel.PLUS) {
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthlyPriceYear);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthNumberYear);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthlyPriceMonth);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_text_color, monthNumberMonth);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_text_color, finalOrderPrice);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_text_color, finalOrderExplain);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_title_color, payButton);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_plus_title_color, backBtn);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthlyPriceYear);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthNumberYear);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthlyPriceMonth);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_text_color, monthNumberMonth);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_text_color, finalOrderPrice);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_text_color, finalOrderExplain);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_title_color, payButton);
            app.text.SqlTextHelper.setTextColorRes(mActivity, R.color.payment_premium_title_color, backBtn);
        }
        rootView.findViewById(R.id.payment_recurring_agreement).setOnClickListener(this);

        alipayRadio = rootView.findViewById(R.id.payment_cb_alipay);
        alipayRadio.setOnCheckedChangeListener(new AlipayCheckListener(this));

        wechatRadio = rootView.findViewById(R.id.payment_cb_wechat);
        wechatRadio.setOnCheckedChangeListener(new ContentType(this));

        // order is still null here, so only the tier card states are applied.
        selectYearlySku();

        presenter = new GridDownloadClickListener(this, offerCode);
        this.priceFormatter = ComponentRegistry.registry.get(this,
                PluralFormatterProvider.class).getPluralFormatter();
        // Show the loading dialog and load the order data off the main thread
        GridDownloadClickListener loader = presenter;
        ((PaymentActivity) loader.fragment.getHostActivity()).betterShowDialog(828);
        // The callable runs on the io scheduler and its result is handled on the main thread;
        // errors go to RxJavaPlugins.onError rather than to a handler here.
        OrderLoadTask loadTask = new OrderLoadTask(loader);
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(loadTask)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrderLoadResultHandler(loader), Functions.ON_ERROR_MISSING);
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Status codes are compared as strings, so resultStatus must not be null. onPaymentError removes
     * the loading dialog for every status, including those that post the error view.
     */
    PaymentListener paymentCallback = new PaymentListener() {
        @Override
        public void onPaymentError(String resultStatus, String memo) {

            // resultStatus 1001 and 1005 show the WeChat and Alipay not-installed messages, 6001
            // shows cancelled, 1006 and 1007 show the shared error view, and any other status
            // shows a general failure toast.
            if (resultStatus.equals("1001")) {
                ToastUtils.showToastWithGravity(R.string.yx_payment_wechat_not_installed, 1, 0);
                AnalyticsTracker.trackEvent("payment", "pay_fail_wechatNotExist", "android", null);
            } else if (resultStatus.equals("1005")) {
                ToastUtils.showToast(R.string.yx_payment_alipay_not_installed);
            } else if (resultStatus.equals("6001")) {
                ToastUtils.showToastWithGravity(R.string.yx_payment_cancelled, 1, 0);
            } else if (resultStatus.equals("1006")) {
                // With no host activity, the error view isn't shown, but the dialog is still
                // removed below.
                if (getHostActivity() != null) {

                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A ViewStub inflates once and then leaves its parent, so later errors
                            // reuse the errorView kept from the first inflate.
                            if (null != errorViewStub && null != errorViewStub.getParent()) {
                                errorView = errorViewStub.inflate();
                            }

                            if (null != errorView) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        getHostActivity().finish();
                                    }
                                });
                                // Refresh after 1006 hides the view and calls submitPayment again,
                                // which shows the loading dialog again.
                                errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        errorView.setVisibility(View.GONE);
                                        submitPayment();
                                    }
                                });

                            }
                        }
                    });
                }


            } else if (resultStatus.equals("1007")) {
                if (getHostActivity() != null) {

                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (null != errorViewStub && null != errorViewStub.getParent()) {
                                errorView = errorViewStub.inflate();
                            }
                            if (null != errorView) {
                                errorView.setVisibility(View.VISIBLE);
                                errorView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        getHostActivity().finish();
                                    }
                                });
                                // Refresh after 1007 queries the order instead of paying again:
                                // queryCurrentOrder when Alipay is checked, queryOrderZero
                                // otherwise.
                                errorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        errorView.setVisibility(View.GONE);
                                        if (alipayRadio.isChecked()) {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryCurrentOrder();
                                        } else {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderZero();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

            } else {
                ToastUtils.showToastWithGravity(R.string.yx_payment_failed, 1, 0);
            }
            mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onCancel2() {
            ToastUtils.showToastWithGravity(R.string.yx_payment_cancelled, 1, 0);
            mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onPending() {
        }

        @Override
        public void onPaymentSuccess(CheckoutInfo checkoutInfo) {
            // order is non-null here, because submitPayment returns before paying when it is null.
            // mActivity must be a PaymentActivity for this cast to succeed.
            PaymentActivity paymentActivity = (PaymentActivity) mActivity;
            ServiceLevel orderServiceLevel = order.serviceLevel;
            Fragment finishFragment = new PaymentFinishFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("SERVICE_LEVEL", orderServiceLevel);
            bundle.putString("ORDER_NUMBER", checkoutInfo.getOrderId());
            if (checkoutInfo.getName() != null) {
                // A Chinese locale gets the Chinese plan name and other locales the English one;
                // with no name, COMBO_NAME is not set.
                if (LocaleUtil.isChinese(paymentActivity.getResources().getConfiguration().locale)) {
                    bundle.putString("COMBO_NAME", checkoutInfo.getName().getCn());
                } else {
                    bundle.putString("COMBO_NAME", checkoutInfo.getName().getEn());
                }
            }
            String period = checkoutInfo.getPeriod();
            // A period starting with "MONTHLY" maps to the month string, any other non-null period
            // to the year string, and null to "". Example: debit "30" and a monthly period give
            // "30/" followed by the month text.
            String periodText = period != null
                    ? period.startsWith("MONTHLY") ? paymentActivity.getString(R.string.yx_payment_month)
                    : paymentActivity.getString(R.string.yx_payment_year) : "";
            bundle.putString("COMBO_PRICE", checkoutInfo.getOrderDebit() + "/" + periodText);
            bundle.putString("TOTAL_PRICE", checkoutInfo.getOrderTotal());
            bundle.putBoolean("RECURRING", checkoutInfo.getIsRecurring());
            finishFragment.setArguments(bundle);
            // commit schedules the swap to the finish screen instead of running it at once, and
            // the dialog is removed straight after.
            paymentActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, finishFragment).commit();
            mActivity.betterRemoveDialog(828);
        }
    };


}
