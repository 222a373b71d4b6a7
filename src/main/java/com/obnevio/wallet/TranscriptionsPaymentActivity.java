/*
 * Shows the transcription duration packets on sale as a grid of up to six cards and lets the user
 * pick one and go on to payment. onCreate wires the buttons, registers as a WalletManager observer
 * and posts a request for the packet list; on success populateGrid builds the cards, marks the
 * packet flagged as selected and sets the purchase button text. The chosen packet is kept in
 * selectedPacket and selectedIndex, and the purchase button passes its product code and name to
 * WalletPaymentActivity. The static helpers let other code in the package rebuild the grid or
 * restyle one card.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import app.gate.UserAgentInterceptor;
import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.obnevio.lightnote.R;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.DurationPacketListReply;
import com.obnevio.wallet.request.reply.model.DurationPacket;
import request.PostRequest;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Transcriptions payment page.
 */
public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity implements WalletManager.WalletObserver {

    /**
     * Package-visible; it is enabled only after the packet list loads, and its text names the
     * selected packet's duration.
     */
    Button purchaseButton;
    private GridLayout itemGrid;
    private TextView creditText;
    private Group netErrorGroup, contentGroup;
    private int itemMargin;
    /**
     * Shows at most two decimals and no trailing zeros, for example 1.50 becomes "1.5" and 2.00
     * becomes "2".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * Packet whose purchase the button starts; it stays null until a non-empty list has been
     * shown, so clicks before that do nothing.
     */
    DurationPacket selectedPacket;
    /**
     * Grid child index of the selected card; it defaults to 0 when no packet is flagged as
     * selected.
     */
    int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the purchase and trade history screen.
        findViewById(R.id.transcription_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                context.startActivity(new Intent(context, TranscriptionHistoryActivity.class));
                AnalyticsTracker.trackEvent("transcriptions", "details", "click", null);
            }
        });
        creditText = findViewById(R.id.transcriptions_credit);
        netErrorGroup = findViewById(R.id.net_error_group);
        contentGroup = findViewById(R.id.content_group);
        purchaseButton = findViewById(R.id.purchase_btn);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent extras carry the selected packet's product code and name under the
                // keys "production_code" and "production_name".
                if (selectedPacket != null) {
                    Context context = v.getContext();
                    String productCode = selectedPacket.productCode;
                    String name = selectedPacket.name;
                    Intent intent = new Intent(context, WalletPaymentActivity.class);
                    intent.putExtra("production_code", productCode);
                    intent.putExtra("production_name", name);
                    context.startActivity(intent);
                    AnalyticsTracker.trackEvent("transcriptions", "quota", "quota_confirm", null);
                }
            }
        });
        itemGrid = findViewById(R.id.item_grid);
        // Two columns: card x goes to column x % 2 and row x / 2.
        itemGrid.setColumnCount(2);
        itemMargin = DisplayUtil.dpToPx(this, 8.0F);
        loadPacketList();
        String currencyCode = WalletManager.getInstance().getCurrencyCode();

        // The credit label keeps its layout text unless WalletManager has a currency code that
        // TextHighlightUtil does not treat as empty.
        if (!TextHighlightUtil.isEmpty(currencyCode)) {
            creditText.setText(currencyCode);
        }
        // Paired with removeObserver in onDestroy, so the manager holds no reference to the
        // activity after it is destroyed.
        WalletManager.getInstance().addObserver(this);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        AnalyticsTracker.trackEvent("transcriptions", "page", "show",null);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, TranscriptionsPaymentActivity.class);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        WalletManager.getInstance().removeObserver(this);
    }


    /**
     * Shows progress dialog 828, posts default RequestParams to the packet list endpoint and
     * either fills the grid or switches to the network error layout.
     */
    private void loadPacketList() {
        betterShowDialog(828);
        String emAuth = "";
        try {
            emAuth = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        PostRequest postRequest = ErrorLogger.getInstance().post();
        postRequest.addHeader("auth", emAuth);
        postRequest.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        postRequest.setUrl(getAccount().getInfo().getServiceUrl() + "/third/voice/api/voice/durationPacketList");
        postRequest.setRawBody(true);
        postRequest.setStringBody(new Gson().toJson(new RequestParams(), RequestParams.class));
        postRequest.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int code, String errorMessage) {
                // Dismisses the dialog with the same id it was shown with, then hides the content
                // and shows the error group.
                betterRemoveDialog(828);
                netErrorGroup.setVisibility(View.VISIBLE);
                contentGroup.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, String strResp) {
                betterRemoveDialog(828);
                purchaseButton.setEnabled(true);
                // Parses the body with Gson and casts the result to DurationPacketListReply; a
                // null reply leaves the grid untouched.
                DurationPacketListReply reply = Primitives.wrap(DurationPacketListReply.class).cast(new Gson().fromJson(strResp, DurationPacketListReply.class));
                if (reply != null) {
                    populateGrid(reply.data);
                }
            }
        });
    }


    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void setStatusBarColor() {
        // Leaves the status bar color as it is.
    }

    /**
     * Adds one card per packet, up to six, pads an odd count with an empty Space so every row has
     * two cells, then styles the selected card and writes its duration into the button text.
     */
    private void populateGrid(List<DurationPacket> list) {
        if (list == null) {
            return;
        }
        // Rounds the count up to even and caps it at six: 3 packets give ceil(1.5) * 2 = 4 cells
        // in 2 rows, while 7 packets give 8, capped to 6 cells in 3 rows, so only the first six
        // packets are shown.
        int nums = Math.min((int) (Math.ceil(list.size() * 1f / 2f) * 2), 6);
        int rows = nums / 2;
        if (nums != 6) {             /*
            nums == 6 does not need to modify the height
             */
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) itemGrid.getLayoutParams();
            // Each row gets 100dp, so 2 rows make the grid 200dp tall; an empty list makes it zero
            // height.
            params.height = DisplayUtil.dpToPx(this, 100f) * rows;
            itemGrid.setLayoutParams(params);
        }
        itemGrid.setRowCount(rows);
        for (int x = 0; x < nums; x++) {
            // Cell indexes past the end of the list get a Space with the same weighted specs, so a
            // lone last card keeps half the width.
            if (list.size() <= x) {
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                layoutParams.columnSpec = GridLayout.spec(x % 2, 1f);
                layoutParams.rowSpec = GridLayout.spec(x / 2, 1f);
                itemGrid.addView(new Space(this), layoutParams);
            } else {
                DurationPacket packet = list.get(x);
                View item = View.inflate(this, R.layout.transcrption_product_item, null);
                TextView duration = item.findViewById(R.id.dur);
                TextView durationUnit = item.findViewById(R.id.dur_unit);
                TextView realPrice = item.findViewById(R.id.real_price);
                TextView fakePrice = item.findViewById(R.id.original_price);
                final ImageView selectedFlag = item.findViewById(R.id.item_selected_icon);
                // The duration is divided by 3600 before formatting, so 5400 is shown as "1.5"
                // next to the hour unit.
                duration.setText(priceFormat.format(packet.duration * 1f / 3600));
                durationUnit.setText(R.string.hour);
                // The displayed duration and unit text are joined and handed to the card's click
                // listener.
                final String analyticString = duration.getText().toString().concat(durationUnit.getText().toString());
                // Prices are divided by 100 before formatting, so 1990 is shown as "19.9" followed
                // by the coin string.
                realPrice.setText(priceFormat.format(packet.discountPrice * 1f / 100).concat(" ").concat(getString(R.string.ever_coin)));
                fakePrice.setText(getString(R.string.original_price, priceFormat.format(packet.price * 1f / 100).concat(" ").concat(getString(R.string.ever_coin))));
                // Strikes through the original price so it reads as the crossed-out price next to
                // the discounted one.
                fakePrice.setPaintFlags(fakePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = 0;
                layoutParams.height = 0;
                layoutParams.columnSpec = GridLayout.spec(x % 2, 1f);
                layoutParams.rowSpec = GridLayout.spec(x / 2, 1f);
                layoutParams.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
                item.setOnClickListener(new DurationTabClickListener(this, x, analyticString, packet));
                // If more than one packet is flagged as selected, the last one sets selectedIndex.
                if (packet.selected) {
                    selectedIndex = x;
                    applyItemStyle(true, item, duration, durationUnit, selectedFlag);
                }
                itemGrid.addView(item, layoutParams);
            }
        }
        // With no packets there is no card to select, so selectedPacket stays null and the button
        // text is left as it is.
        if (list.isEmpty()) {
            return;
        }
        // selectedIndex equals the child index because cards and spacers are added in order from x
        // = 0.
        selectedPacket = list.get(selectedIndex);
        View selectedItem = itemGrid.getChildAt(selectedIndex);
        applyItemStyle(true, selectedItem, selectedItem.findViewById(R.id.dur),
                selectedItem.findViewById(R.id.dur_unit),
                selectedItem.findViewById(R.id.item_selected_icon));
        purchaseButton.setText(getString(R.string.confirm_purchase_transcriptions, priceFormat.format(selectedPacket.duration * 1f / 3600).concat(getString(R.string.hour))));
    }

    /**
     * Switches one card between selected and normal styling: background, orange or dark duration
     * text, and the check icon's visibility.
     */
    private void applyItemStyle(boolean selected, @NonNull View item, @NonNull TextView duration, @NonNull TextView durationUnit, @NonNull ImageView selectedFlag) {
        item.setBackgroundResource(selected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);
        duration.setTextColor(Color.parseColor(selected ? "#FFA500" : "#333333"));
        durationUnit.setTextColor(Color.parseColor(selected ? "#FFA500" : "#333333"));
        selectedFlag.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.transcriptions_payment;
    }


    /**
     * Static entry point that rebuilds the grid of the given activity from a new packet list.
     */
    static void populateGrid(TranscriptionsPaymentActivity activity, List<DurationPacket> list) {
        activity.populateGrid(list);
    }

    /**
     * Restyles the card at the given grid position; it does not change selectedPacket or
     * selectedIndex.
     */
    static void updateItemSelection(TranscriptionsPaymentActivity activity, boolean selected, int position) {
        View active = activity.itemGrid.getChildAt(position);
        activity.applyItemStyle(selected, active, active.findViewById(R.id.dur),
                active.findViewById(R.id.dur_unit),
                active.findViewById(R.id.item_selected_icon));
        if (selected) {
            // Logs the 1-based card number, so the first card is reported as "1".
            AnalyticsTracker.trackEvent("transcriptions", "quota", String.valueOf(position + 1), null);
        }
    }

}
