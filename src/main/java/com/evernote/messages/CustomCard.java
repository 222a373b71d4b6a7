/*
 * Builds a card view from a layout. The title and body views are hidden when their text is null,
 * the icon is hidden for resource 0, and there is one button per action or, failing that, per row.
 * The first constructor takes the texts, icon and actions from the card type's producer; the
 * second takes them from string resources. A button whose action reports the card done hides the
 * whole view and runs onDone, which CardManager sets to refresh its listener.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.obnevio.lightnote.R;

/**
 * A card with an icon, a title, a body and a row of buttons, built from its producer's texts and
 * actions, or from string resources.
 */
public class CustomCard extends Card {

    protected final Activity context;
    protected final Account selfUserId;
    protected final Cards.CardType type;
    protected final String title;
    protected final String body;
    protected final int icon;
    /**
     * Null unless the producer supplies it; without actions, the buttons come from the item
     * provider if one is set.
     */
    protected Card.Action actions;
    /** Run when a button finishes the card. */
    Runnable onDone;
    private ItemProvider itemProvider;
    /**
     * When false, a finishing action leaves the card on screen and onDone is not run.
     */
    private boolean dismissible = true;
    /**
     * Any nonzero value hides the top colour bar.
     */
    private int headerStyle;
    private int footerStyle;

    public CustomCard(Activity activity, Account account, Cards.CardType type) throws Exception {
        this.context = activity;
        this.selfUserId = account;
        this.type = type;
        CardProducer producer = type.getProducer() instanceof CardProducer ? (CardProducer) type.getProducer() : null;
        if (producer != null) {
            this.title = producer.getTitle(activity, account, type);
            this.body = producer.getBody(activity, account, type);
            this.icon = producer.getIcon(activity, account, type);
            this.actions = producer.getCardActions(activity, account, type);
        } else {
            // Without a CardProducer, the card shows the constant name and the generic card icon,
            // with no body and no buttons.
            this.title = type.name();
            this.body = null;
            this.icon = type.icon;
        }
    }

    public CustomCard(Activity activity, Account account, int titleRes, int bodyRes, int iconRes) {
        this.context = activity;
        this.selfUserId = account;
        this.type = null;
        // Resource id 0 means no text, so that view is hidden.
        this.title = titleRes == 0 ? null : activity.getString(titleRes);
        this.body = bodyRes == 0 ? null : activity.getString(bodyRes);
        this.icon = iconRes;
    }

    public void setDismissible(boolean dismissible) {
        this.dismissible = dismissible;
    }

    public void setHeaderStyle(int headerStyle) {
        this.headerStyle = headerStyle;
    }

    public void setFooterStyle(int footerStyle) {
        this.footerStyle = footerStyle;
    }

    public void setItemProvider(ItemProvider itemProvider) {
        this.itemProvider = itemProvider;
    }

    public View createView(Context context, ViewGroup parent) {
        return createView(context, selfUserId == null ? null : selfUserId.getInfo(), parent);
    }

    @Override
    public View createView(Context context, AppAccountInfo accountInfo, ViewGroup parent) {
        return getCardView(context, accountInfo, parent);
    }

    public View getCardView(Context context, AppAccountInfo accountInfo, ViewGroup parent) {
        return inflateCardView(context, accountInfo, actions, parent);
    }

    protected int getLayoutResource() {
        return R.layout.message_card;
    }

    /** Inflates the layout and fills its title, body, icon and buttons (the action's, else the rows'). */
    protected View inflateCardView(Context context, AppAccountInfo accountInfo, final Card.Action action, ViewGroup parent) {
        // Inflated with attachToRoot false, so the caller adds the view to its parent itself;
        // parent may be null.
        final View view = LayoutInflater.from(context).inflate(getLayoutResource(), parent, false);
        setText((TextView) view.findViewById(R.id.title), title);
        setText((TextView) view.findViewById(R.id.body), body);
        ImageView iconView = view.findViewById(R.id.icon);
        if (iconView != null) {
            if (icon != 0) {
                iconView.setImageResource(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
        View header = view.findViewById(R.id.top_color_bar);
        if (header != null && headerStyle != 0) {
            header.setVisibility(View.GONE);
        }
        LinearLayout buttons = view.findViewById(R.id.card_actions);
        if (buttons != null) {
            // Actions take precedence over rows: with both set, three actions give three buttons
            // whatever the row count.
            int count = action != null ? action.size() : itemProvider != null ? itemProvider.size() : 0;
            for (int i = 0; i < count; i++) {
                final int index = i;
                TextView button = (TextView) LayoutInflater.from(context).inflate(R.layout.message_card_button, buttons, false);
                button.setText(action != null ? action.getLabel(i) : itemProvider.getItemText(i));
                // Action buttons are always enabled, while row buttons follow isEnabled.
                button.setEnabled(action != null || itemProvider.isEnabled(i));
                button.setOnClickListener(v -> {
                    // onAction runs on every click of an action button, and only a true result on
                    // a dismissible card hides it.
                    if (action != null && action.onAction(index) && dismissible) {
                        view.setVisibility(View.GONE);
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
                buttons.addView(button);
            }
            // With no buttons the empty row is hidden, so the card shows no blank strip.
            buttons.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }
        return view;
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            // Null text hides the view; any other text, even an empty one, shows it.
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
