/*
 * Runs a promo download on its own thread: run() calls downloadNewPromos2 on a new PromoUtil with
 * the stored account, the context and true, keeping that work off the caller's thread.
 */
package com.evernote.ui;

import android.content.Context;

import com.evernote.client.Account;
import com.evernote.util.PromoUtil;

class PromoDownloadThread extends Thread {
    final Account account;
    final Context context;

    PromoDownloadThread(Account account, Context context) {
        this.account = account;
        this.context = context;
    }

    @Override
    public void run() {
        new PromoUtil().downloadNewPromos2(this.account, this.context, true);
    }
}
