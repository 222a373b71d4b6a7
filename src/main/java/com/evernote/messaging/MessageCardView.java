/*
 * Message card whose view is inflated from the small_message_card layout on first request and then
 * cached, so later calls return the same view. inflateSmallCard goes through that same path with
 * the account's info, then strips the background and hides the icon.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.messages.CustomCard;
import com.obnevio.lightnote.R;

public class MessageCardView extends CustomCard {
    private View cardView;
    private ImageView iconView;

    public MessageCardView(Activity activity, Account account, int i, int i2, int i3) {
        super(activity, account, i, i2, i3);
    }

    @Override // com.evernote.messages.CustomCard
    public View getCardView(Context context, AppAccountInfo appAccountInfo, ViewGroup viewGroup) {
        // Inflation and the icon lookup happen together and only once, so iconView is set whenever
        // cardView is; inflateSmallCard relies on this.
        if (this.cardView == null) {
            this.cardView = inflateCardView(context, appAccountInfo, null, viewGroup);
            this.cardView.findViewById(R.id.top_color_bar);
            this.iconView = (ImageView) this.cardView.findViewById(R.id.icon);
        }
        return this.cardView;
    }

    @Override // com.evernote.messages.CustomCard
    protected int getLayoutResource() {
        return R.layout.small_message_card;
    }

    public View inflateSmallCard(Context context, ViewGroup viewGroup) {
        this.cardView = getCardView(context, this.selfUserId.getInfo(), null);
        this.cardView.setBackgroundResource(0);
        this.cardView.setBackgroundColor(16777215);
        // GONE also drops the icon's layout space, unlike INVISIBLE.
        this.iconView.setVisibility(View.GONE);
        return this.cardView;
    }
}
