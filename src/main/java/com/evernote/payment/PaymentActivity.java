/*
 * Older checkout screen hosting a single PaymentFragment. launchPayment fetches a JSON config
 * through PaymentRequestTask on an IO thread and, back on the main thread, either opens this
 * activity or tells the listener to use the old flow. createFragment reads the launch extras into
 * fields and fragment arguments, and initToolbar styles the toolbar from the serviceLevel field.
 * GnomeEngine is told the payment screen is visible from onStart and onResume until onPause.
 */
package com.evernote.payment;

import app.note.ServiceLevel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.AppAccountInfo;
import com.evernote.engine.gnome.GnomeEngine;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.functions.Consumer;
import paymentflow.PaymentResultListener;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import io.reactivex.internal.operators.single.SingleFromCallable;

public class PaymentActivity extends EvernoteFragmentActivity {
    private ServiceLevel serviceLevel;
    private String paymentOfferCode;
    private String paymentMethod;

    /**
     * Same as launchPayment, with the payment method fixed to "paymentIntentExtraYearly".
     */
    public static void launchYearlyPayment(WeakReference<Activity> activityWeakReference, ServiceLevel serviceLevel, String offerCode, AppAccountInfo accountInfo, final PaymentResultListener listener) {
        launchPayment(activityWeakReference, serviceLevel, offerCode, "paymentIntentExtraYearly", accountInfo, listener);
    }

    public static void launchPayment(final WeakReference<Activity> activityWeakReference, final ServiceLevel serviceLevel,
                                     final String paymentOfferCode, final String paymentMethod, AppAccountInfo accountInfo,
                                     final PaymentResultListener listener) {
        PaymentRequestTask paymentRequestTask = new PaymentRequestTask(activityWeakReference, accountInfo);
        // The result is dropped if the activity is gone, finishing or destroyed, so neither
        // listener callback runs. A failed request goes to Functions.ERROR_CONSUMER and also
        // reaches neither callback.
        RxJavaPlugins.onAssembly(new SingleFromCallable(paymentRequestTask)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject json) throws Exception {
                if (activityWeakReference != null && activityWeakReference.get() != null
                        && !activityWeakReference.get().isDestroyed() && !activityWeakReference.get().isFinishing()) {
                    // A missing or false isNewPaymentEnabled leads to oldPayment. In the true
                    // case, newPayment is called before this activity is started.
                    if (json.has("isNewPaymentEnabled") && json.optBoolean("isNewPaymentEnabled")) {
                        if (listener != null) {
                            listener.newPayment();
                        }

                        Activity activity2 = (Activity)activityWeakReference.get();
                        if (activity2 != null) {
                            Intent intent = new Intent(activity2, PaymentActivity.class);
                            intent.putExtra("servicelevel", serviceLevel);
                            intent.putExtra("paymentOfferCode", paymentOfferCode);
                            intent.putExtra("paymentMethod", paymentMethod);
                            activity2.startActivity(intent);
                        }
                    } else if (listener != null) {
                        listener.oldPayment();
                    }

                }
            }
        }, Functions.ERROR_CONSUMER);
    }

    @Override
    public EvernoteFragment createFragment() {
        Intent intent = getIntent();
        serviceLevel = (ServiceLevel)intent.getSerializableExtra("servicelevel");
        String paymentOfferCode = intent.getStringExtra("paymentOfferCode");
        // Same offer-code rule as NewPaymentActivity: promo_sequential_carousel has indexOf 6 and
        // becomes promo. Any other non-empty code becomes empty.
        if (!TextUtils.isEmpty(paymentOfferCode)) {
            if (paymentOfferCode.endsWith("2up")) {
                paymentOfferCode = paymentOfferCode.substring(0, paymentOfferCode.indexOf("2up") - 1);
            } else if (paymentOfferCode.endsWith("sequential_carousel")) {
                paymentOfferCode = paymentOfferCode.substring(0, paymentOfferCode.indexOf("sequential_carousel") - 1);
            } else {
                paymentOfferCode = "";
            }
        }

        this.paymentOfferCode = paymentOfferCode;
        paymentMethod = intent.getStringExtra("paymentMethod");
        PaymentFragment paymentFragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("paymentOfferCode", paymentOfferCode);
        args.putSerializable("servicelevel", serviceLevel);
        args.putString("paymentMethod", paymentMethod);
        paymentFragment.setArguments(args);
        return paymentFragment;
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.payment_toolbar);
        TextView titleView = (TextView)findViewById(R.id.payment_toolbar_title);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaymentActivity.this.onBackPressed();
            }
        });
        // Only PLUS and PREMIUM restyle the toolbar. Other levels keep the layout defaults, as
        // does a null serviceLevel when createFragment has not run yet.
        if (serviceLevel == ServiceLevel.PLUS) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_plus_title_color));
            titleView.setText(R.string.yx_plus_account_title);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.payment_premium_title_color));
            titleView.setText(R.string.yx_premium_account_title);
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a canceled result for request code 1006 triggers a query of the current order.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1006) {
            PaymentManager.getInstance((getAccount().getInfo())).queryCurrentOrder();
        }
    }

    /** The layout the base activity puts the payment fragment and toolbar in. */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // initToolbar reads serviceLevel, which createFragment fills in from the launch Intent.
        initToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: visible from resume until pause.
        GnomeEngine.getInstance().setPaymentScreenVisible(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        GnomeEngine.getInstance().setPaymentScreenVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        GnomeEngine.getInstance().setPaymentScreenVisible(true);
    }
}
