/*
 * Hosts a tabbed payment screen with one page per payment strategy. Callers build an Intent whose
 * "payment_bundle" extra holds the strategies as a serialized ArrayList. onCreate reads that list
 * back, builds a PaymentPagerAdapter over it and lets TabLayoutMediator title each tab from the
 * strategy's pack type. The first strategy themes the title bar, and TabSelectionListener
 * re-themes it on each tab switch through applyTheme, reading the shared paymentStrategies list.
 * Activity results reach only the page on screen, while onResume calls startWxPay on every page
 * created so far.
 */
package com.evernote.paymentNew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.evernote.paymentNew.PayTab.base.BasePaymentFragment;
import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import payment.PaymentStrategy;
import pack.PackType;

public class MultiTabPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ImageView backButton;
    private View titleBg;
    /**
     * Package-private so TabSelectionListener can read it; it is set only in onCreate and stays
     * null when the Intent lacked the bundle.
     */
    List<PaymentStrategy> paymentStrategies;
    private PaymentPagerAdapter pagerAdapter;

    /**
     * Called from onCreate and from TabSelectionListener, and it uses the views found in onCreate.
     * A null pack type keeps the current colours.
     */
    final void applyTheme(PackType payTabType) {
        if (payTabType != null) {
            this.titleBg.setBackground(payTabType.getBackground());
            this.backButton.setColorFilter(payTabType.getTextColor());
            this.tabLayout.setTabTextColors(payTabType.getTextColor(), payTabType.getTextColor());
            this.tabLayout.setSelectedTabIndicatorColor(payTabType.getIndicatorColor());
        }
    }

    /**
     * Always yields exactly two tabs: the given pack type with its offer code first, then
     * SUPER_VIP with its own offer code, both with the same source.
     */
    public static Intent createIntent(Context context, String source, String offerCode, String superVipOfferCode,
                                      PackType payTabType) {
        PaymentStrategy[] strategies = new PaymentStrategy[2];
        PaymentStrategy.PaymentStrategyBuilder builder = new PaymentStrategy.PaymentStrategyBuilder();
        builder.setPackType(payTabType);
        builder.setOfferCode(offerCode);
        builder.setSource(source);
        strategies[0] = builder.build();
        PaymentStrategy.PaymentStrategyBuilder superVipBuilder = new PaymentStrategy.PaymentStrategyBuilder();
        superVipBuilder.setPackType(PackType.SUPER_VIP);
        superVipBuilder.setOfferCode(superVipOfferCode);
        superVipBuilder.setSource(source);
        strategies[1] = superVipBuilder.build();
        return createIntentForStrategies(context, strategies);
    }

    /**
     * Copies the varargs into an ArrayList so the bundle gets a Serializable list; onCreate reads
     * the same key back as a List.
     */
    public static Intent createIntentForStrategies(
            Context context, PaymentStrategy... strategies
    ) {
        Intent intent = new Intent(context, MultiTabPaymentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment_strategy_list", new ArrayList<>(Arrays.asList(strategies)));
        intent.putExtra("payment_bundle", bundle);
        return intent;
    }

    public static void start(Context context, PaymentStrategy... strategies) {
        context.startActivity(createIntentForStrategies(context, strategies));
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both stay null if onCreate returned early. Only the page currently shown receives the
        // result.
        if (this.viewPager != null && this.pagerAdapter != null) {
            int currentItem = this.viewPager.getCurrentItem();
            if (currentItem < this.pagerAdapter.getItemCount()) {
                BasePaymentFragment fragment = this.pagerAdapter.getFragment(currentItem);
                // The slot is null until ViewPager2 has asked the adapter to build that page.
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, intent);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.multi_tab_payment_activity);
        Bundle bundleExtra = getIntent().getBundleExtra("payment_bundle");
        if (bundleExtra != null) {
            // Unchecked cast: the elements are PaymentStrategy objects only when the Intent came
            // from createIntentForStrategies.
            this.paymentStrategies = (List) bundleExtra.getSerializable("payment_strategy_list");
        }
        // With no list there is nothing to page through, so the activity closes before any view
        // lookup.
        if (this.paymentStrategies == null) {
            finish();
            return;
        }
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.backButton.setOnClickListener(this);
        this.titleBg = findViewById(R.id.title_bg);
        this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        this.viewPager = (ViewPager2) findViewById(R.id.view_pager);
        if (!(this.paymentStrategies == null || this.paymentStrategies.size() <= 0)) {
            applyTheme(this.paymentStrategies.get(0).payTabType);
        }
        this.pagerAdapter = new PaymentPagerAdapter(this, this.paymentStrategies);
        this.viewPager.setAdapter(this.pagerAdapter);
        // An off-screen limit equal to the page count lets ViewPager2 build and keep every page
        // early, which fills the adapter slots that onResume and onActivityResult read.
        this.viewPager.setOffscreenPageLimit(this.paymentStrategies.size());
        new TabLayoutMediator(this.tabLayout, this.viewPager,
                (tab, position) -> {
                    // res() supplies the string resource used as the tab title.
                    if (position < this.paymentStrategies.size()) {
                        tab.setText(getString(
                                this.paymentStrategies.get(position).payTabType.res()));
                    }
                }
        ).attach();
        this.tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pages not yet created return null and are skipped; each created page gets startWxPay on
        // every resume.
        for (int i = 0; i < this.pagerAdapter.getItemCount(); i++) {
            CommonPaymentFragment fragment = this.pagerAdapter.getFragment(i);
            if (fragment != null) {
                fragment.startWxPay();
            }
        }
    }
}
