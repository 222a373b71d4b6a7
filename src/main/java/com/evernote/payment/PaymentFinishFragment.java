/*
 * Confirmation screen shown after a purchase. onCreateView fills the order details from the
 * fragment arguments, themes the logo and phone-binding banner by the purchased service level, and
 * logs that the success page was shown. The two buttons go through onClick, which either requests
 * a sync or opens login to bind a phone, and then finishes the host activity. Without arguments,
 * only the bare layout is returned, with no text, theme or click listeners.
 */
package com.evernote.payment;

import app.note.ServiceLevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.TextHighlightUtil;
import com.obnevio.lightnote.R;
import com.obnevio.login.LoginGate;
import com.obnevio.subapp.SubAppRouter;

public class PaymentFinishFragment extends EvernoteFragment {
    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(android.view.View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.payment_begin_use_button) {
            // The event category follows the account's current service level (PRO, otherwise
            // premium), not the SERVICE_LEVEL argument used in onCreateView. A sync is requested
            // before the activity finishes.
            AnalyticsTracker.trackEvent(getAccount().getInfo().getServiceLevel() == ServiceLevel.PRO ? "upgrade_pro" : "upgrade_premium", "skip_adding_phone_number", "", null);
            SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "Upgrade to premium(2)," + getClass().getName());
            mActivity.finish();
        } else if (id == R.id.payment_finish_binding_mobile) {
            AnalyticsTracker.trackEvent("upgrade_premium", "click_adding_phone_number", "", null);
            LoginGate.startLogin(getHostActivity(), "");
            mActivity.finish();
        }
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        android.view.View view = inflater.inflate(R.layout.layout_payment_finish_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // fieldValues and fieldIds are paired by index, so both arrays must keep the same
            // length and order. A false or missing RECURRING shows the "no" string.
            String[] fieldValues = new String[]{
                    args.getString("ORDER_NUMBER"),
                    args.getString("COMBO_NAME"),
                    args.getString("COMBO_PRICE"),
                    args.getString("TOTAL_PRICE"),
                    getResources().getString(args.getBoolean("RECURRING") ? R.string.yx_payment_yes : R.string.yx_payment_no),
            };
            int[] fieldIds = new int[]{
                    R.id.payment_order_number,
                    R.id.payment_combo_title,
                    R.id.payment_combo_price,
                    R.id.payment_total_price,
                    R.id.payment_recurring_value
            };
            for (int i = 0; i < fieldIds.length; i++) {
                ((TextView) view.findViewById(fieldIds[i])).setText(fieldValues[i]);
            }
            int themeColor;
            int logoResId;
            String upgradeEventName;
            ServiceLevel serviceLevel = (ServiceLevel) args.getSerializable("SERVICE_LEVEL");
            if (serviceLevel == ServiceLevel.PLUS) {
                themeColor = getResources().getColor(R.color.payment_plus_title_color);
                logoResId = R.drawable.plus_upgrade;
                upgradeEventName = "upgrade_plus";
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                themeColor = getResources().getColor(R.color.payment_premium_title_color);
                logoResId = R.drawable.premium_upgrade;
                upgradeEventName = "upgrade_premium";
            } else {
                themeColor = getResources().getColor(R.color.payment_pro_text_color);
                logoResId = R.drawable.pro_upgrade;
                upgradeEventName = "upgrade_pro";
            }

            ((ImageView) view.findViewById(R.id.payment_finish_logo)).setImageResource(logoResId);
            ((TextView) view.findViewById(R.id.payment_finish_binding_mobile)).setTextColor(themeColor);
            LinearLayout bindPhoneContainer = (LinearLayout) view.findViewById(R.id.payment_success_binding_container);
            bindPhoneContainer.setBackgroundColor(themeColor);
            // The banner shows only in the China edition when the account has no bound mobile. The
            // analytics label records which case applied.
            boolean shouldShowPhoneBindPrompt = TextHighlightUtil.isEmpty(getAccount().getInfo().getUserBoundMobile()) && com.evernote.util.EditionHelper.isChinaEdition();
            bindPhoneContainer.setVisibility(shouldShowPhoneBindPrompt ? View.VISIBLE : View.GONE);
            String phonePromptEvent = shouldShowPhoneBindPrompt ? "without_phone_number" : "with_phone_number";
            AnalyticsTracker.trackEvent(upgradeEventName, "show_success_purchase_page", phonePromptEvent, null);

            view.findViewById(R.id.payment_begin_use_button).setOnClickListener(this);
            view.findViewById(R.id.payment_finish_binding_mobile).setOnClickListener(this);

            Intent intent = mActivity.getIntent();
            // When the host activity was launched with from_external set, SubAppRouter's
            // closeBackSubApp is called.
            if (intent != null && intent.getBooleanExtra("from_external", false)) {
                SubAppRouter.INSTANCE.closeBackSubApp();
            }
        }
        return view;
    }
}
