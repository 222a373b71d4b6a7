/*
 * Implements the wallet adapter's entrance click listener and keeps the wallet activity.
 */
package com.obnevio.wallet;

class WalletItemClickListener implements WalletItemAdapter.OnEntranceClickListener {
    final WalletActivity activity;
    WalletItemClickListener(WalletActivity activity) {
        this.activity = activity;
    }
}
