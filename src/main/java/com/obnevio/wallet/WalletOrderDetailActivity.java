/*
 * Shows one order's details from the Order parcel stored as order_data inside the bundle extra,
 * closing at once when either is missing. The amount and its unit share one color: a paid balance
 * deposit gets one pair of values and every other order another, each pair split by dark mode.
 * Status text covers five statuses and stays blank for others, and the time shown is the order's
 * modified time.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.lightnote.R;
import com.obnevio.utils.DarkModeKt;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.OrderType;
import format.OrderFormatter;

public class WalletOrderDetailActivity extends EvernoteFragmentActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.wallet_order_detail_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Bundle bundleExtra = getIntent().getBundleExtra("bundle");

        Order order = bundleExtra != null ? (Order) bundleExtra.getParcelable("order_data") : null;

        // Finishing and returning is needed here because every later line reads the order.
        if (order == null) {
            finish();
            return;
        }

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletOrderDetailActivity.this.onBackPressed();
            }
        });

        int amountColor = Color.parseColor(order.status == OrderStatus.PAID
            && order.orderType == OrderType.BALANCE_DEPOSIT ? DarkModeKt.isDarkMode() ? "#ff009a3d"
                : "#ff00b548" : DarkModeKt.isDarkMode() ? "#ffffffff" : "#ff333333");

        TextView amountText = (TextView) findViewById(R.id.amount_desc);
        amountText.setText(
                OrderFormatter.formatAmount(order).replace(getString(R.string.ever_coin), ""));
        amountText.setTextColor(amountColor);

        TextView unitText = (TextView) findViewById(R.id.unit);
        unitText.setVisibility(OrderFormatter.hasUnit(order) ? View.VISIBLE : View.GONE);
        unitText.setTextColor(amountColor);

        TextView statusText = (TextView) findViewById(R.id.order_status);
        // UNPAID reads as processing; any status outside the five checked leaves the text empty.
        statusText.setText(
                order.status == OrderStatus.UNPAID ? app.text.AppStringHelper.getAppString(R.string.order_processing)
                        : order.status == OrderStatus.FAILED
                                ? app.text.AppStringHelper.getAppString(R.string.order_failed)
                                : order.status == OrderStatus.EXPIRED
                                        ? app.text.AppStringHelper.getAppString(R.string.order_expired)
                                        : order.status == OrderStatus.PAID
                                                ? app.text.AppStringHelper.getAppString(R.string.order_succeed)
                                                : order.status == OrderStatus.REFUND
                                                        ? app.text.AppStringHelper.getAppString(R.string.order_refunded)
                                                        : "");

        ((TextView) findViewById(R.id.trans_code_desc)).setText(order.orderNumber);
        ((TextView) findViewById(R.id.trans_content_desc)).setText(order.title);

        ((TextView) findViewById(R.id.trans_time_desc)).setText(
                OrderFormatter.formatTime(order.modifiedTime));

        ((TextView) findViewById(R.id.trans_pay_way_desc)).setText(
                OrderFormatter.formatPayType(order.payType));
    }

}
