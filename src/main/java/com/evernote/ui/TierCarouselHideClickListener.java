/*
 * Closes the super VIP tier panel. It clears isSuperVipShowing and hides the selection layout and
 * three related views. Tier data is reloaded only when neither the tier data nor the super VIP
 * data is already loading, so a second load is not started.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.lightnote.R;

class TierCarouselHideClickListener implements View.OnClickListener {
  final NewTierCarouselActivity activity;

  TierCarouselHideClickListener(NewTierCarouselActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    this.activity.isSuperVipShowing = false;
    this.activity.superVipTierSelectionLayout.setVisibility(View.GONE);
    if (!this.activity.isLoadingTierData && !this.activity.isLoadingSuperVip) {
      this.activity.loadTierData();
    }
    activity.findViewById(R.id.bg_divider).setVisibility(View.GONE);
    activity.findViewById(R.id.tv_purchase_super_vip).setVisibility(View.GONE);
    activity.findViewById(R.id.svip_tv_promotion).setVisibility(View.GONE);
  }
}
