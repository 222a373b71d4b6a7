/*
 * Drawer upsell click handler that opens the tier screen one level above the account's plan, then
 * closes the drawer.
 */
package com.evernote.ui;

import android.view.View;

import app.note.ServiceLevel;

import com.obnevio.lightnote.util.DisplayUtil;

class HomeDrawerUpsellClickListener implements View.OnClickListener {
    final HomeDrawerFragment.HomeDrawerAdapter.UpsellHolder holder;

    HomeDrawerUpsellClickListener(HomeDrawerFragment.HomeDrawerAdapter.UpsellHolder holder) {
        this.holder = holder;
    }

    @Override public void onClick(View view) {
        // Premium accounts are sent to PRO with the pro drawer tag; every other account goes to
        // PREMIUM with the prem drawer tag.
        holder.adapter.fragment.startActivity(DisplayUtil.createTierIntent(
                holder.adapter.fragment.getAccount(),
                holder.adapter.fragment.mActivity,
                holder.adapter.fragment.getAccount().getInfo().isPremium() ? ServiceLevel.PRO : ServiceLevel.PREMIUM,
                holder.adapter.fragment.getAccount().getInfo().isPremium() ? "pro_drawerTop_btn" : "prem_drawerTop_btn"));
        holder.adapter.fragment.closeDrawer();
    }
}
