/*
 * Feeds a RecyclerView with wallet rows for both the home screen and the order history. Whether an
 * entrance listener is set picks the layout: with one, row 0 is a title, items follow one row
 * lower, and one more row holds the view-all entrance when entranceShown is true; without one,
 * rows map straight to items. Each item's class picks its row type (DurationPacket 2, Trade 3,
 * anything else an order, 1), with 0 for the title and 4 for the entrance. setItems replaces the
 * list and addItems appends to it; callers issue the notify calls themselves.
 */
package com.obnevio.wallet;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.CommonUtils;
import com.obnevio.lightnote.R;
import com.obnevio.utils.DarkModeKt;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.DurationPacket;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.Trade;

import java.util.ArrayList;
import java.util.List;

import format.OrderFormatter;

public class WalletItemAdapter extends RecyclerView.Adapter {
    /**
     * Only its presence is checked to switch to the home layout; the entrance click casts it to
     * WalletItemClickListener to reach the activity.
     */
    private OnEntranceClickListener listener;
    /** Orders, bought transcription packets or transcriptions, as the screen hands them on. */
    private final List<Object> items = new ArrayList<>();
    /** Whether the home list ends with the "view all" entrance, as when its orders overflow the screen. */
    private boolean entranceShown;

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(@NonNull View view) {
            super(view);
        }
    }

    private static class EntranceViewHolder extends RecyclerView.ViewHolder {
        public EntranceViewHolder(@NonNull View view) {
            super(view);
        }
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView amountDesc;
        private TextView date;
        private TextView orderStatus;
        private TextView title;

        public OrderViewHolder(@NonNull View view) {
            super(view);
            this.title = (TextView) view.findViewById(androidx.media.R.id.title);
            this.date = (TextView) view.findViewById(R.id.date);
            this.amountDesc = (TextView) view.findViewById(R.id.amount_desc);
            this.orderStatus = (TextView) view.findViewById(R.id.order_status);
        }
    }

    /**
     * Row holder for bought packets, adding the state icon to the order fields.
     */
    private static class ItemStateViewHolder extends OrderViewHolder {
        private ImageView loadingIcon;

        public ItemStateViewHolder(@NonNull View view) {
            super(view);
            this.loadingIcon = (ImageView) view.findViewById(R.id.item_state_icon);
        }
    }

    public WalletItemAdapter() {
        Color.parseColor(DarkModeKt.isDarkMode() ? "#ffa6a6a6" : "#ff97a0b1");
        Color.parseColor(DarkModeKt.isDarkMode() ? "#ff526776" : "#ffd8d8d8");
        Color.parseColor(DarkModeKt.isDarkMode() ? "#ffffffff" : "#ff333333");
        Color.parseColor(DarkModeKt.isDarkMode() ? "#ff009a3d" : "#ff00b548");
    }

    public void setListener(OnEntranceClickListener onEntranceClickListener) {
        this.listener = onEntranceClickListener;
    }

    public void setEntranceShown(boolean shown) {
        this.entranceShown = shown;
    }

    /** Lists these items in place of those listed before. */
    public void setItems(List<?> list) {
        items.clear();
        addItems(list);
    }

    /** Adds a page of items after those already listed; a null page adds none. */
    public void addItems(List<?> page) {
        if (page != null) {
            items.addAll(page);
        }
    }

    @Override
    public int getItemCount() {
        // The home list, the one with an entrance listener, shows its orders under the title and
        // above the entrance, when that is shown.
        return listener == null || items.isEmpty() ? items.size() : items.size() + (entranceShown ? 2 : 1);
    }

    private Object itemAt(int position) {
        // Skips the title row when a listener is set, so row 1 reads item 0.
        return items.get(listener == null ? position : position - 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (listener != null && position == 0) {
            return 0;
        } else if (listener != null && position > items.size()) {
            return 4;
        }
        Object item = itemAt(position);
        return item instanceof DurationPacket ? 2 : item instanceof Trade ? 3 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The title row, type 0, has nothing to bind.
        if (getItemViewType(position) == 0) {
        } else if (getItemViewType(position) == 1) {
            // An order row shows its title, time, amount and state.
            Order order = (Order) itemAt(position);
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            holder.title.setText(order.title);
            holder.date.setText(OrderFormatter.formatTime(order.createdTime));
            holder.amountDesc.setText(OrderFormatter.formatAmount(order));
            holder.orderStatus.setText(OrderFormatter.formatStatus(order.status));
        } else if (getItemViewType(position) == 2) {
            // A bought packet shows its name, length and price.
            DurationPacket packet = (DurationPacket) itemAt(position);
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            holder.title.setText(packet.name);
            // The duration is cast to int before formatting; packet rows never set the date field.
            holder.amountDesc.setText(OrderFormatter.formatDuration((int) packet.duration));
            holder.orderStatus.setText(OrderFormatter.formatPrice(packet.discountPrice));
        } else if (getItemViewType(position) == 3) {
            // A transcription shows its number, start, length and state.
            Trade trade = (Trade) itemAt(position);
            OrderViewHolder holder = (OrderViewHolder) viewHolder;
            holder.title.setText(trade.tradeNumber);
            holder.date.setText(OrderFormatter.formatTime(trade.createTime));
            holder.amountDesc.setText(OrderFormatter.formatDuration((int) trade.convertTime));
            // Compares the raw status code with the COMPLETE and CONVERT_FAILED codes; any other
            // code shows the in-progress text.
            holder.orderStatus.setText(trade.convertStatus == ConvertStatus.COMPLETE.converStatus ? R.string.transcribing_suc
                    : trade.convertStatus == ConvertStatus.CONVERT_FAILED.converStatus ? R.string.transcribing_failed : R.string.transcribing);
        } else if (getItemViewType(position) == 4) {
            // The "view all" entrance opens the full order history
            ((EntranceViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (WalletItemAdapter.this.listener != null) {
                        // Reads the activity's orderReply at tap time, so the history opens with
                        // the latest reply.
                        WalletActivity activity = ((WalletItemClickListener) WalletItemAdapter.this.listener).activity;
                        WalletOrderHistoryActivity.start(activity, activity.orderReply);
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Maps each type to its layout; a type outside 0 to 4 yields null.
        return viewType == 0 ? new TitleViewHolder(
                CommonUtils.inflateView(viewGroup, R.layout.trade_history_title, viewGroup, false))
                : viewType == 1 ? new OrderViewHolder(
                        CommonUtils.inflateView(viewGroup, R.layout.wallet_order_item, viewGroup, false))
                        : viewType == 2 ? new ItemStateViewHolder(
                                CommonUtils.inflateView(viewGroup, R.layout.trans_dur_item, viewGroup, false))
                                : viewType == 3 ? new OrderViewHolder(
                                        CommonUtils.inflateView(viewGroup, R.layout.trans_history_item, viewGroup,
                                                false))
                                        : viewType == 4 ? new EntranceViewHolder(
                                                CommonUtils.inflateView(viewGroup, R.layout.view_all_trade_history_entrance,
                                                        viewGroup, false))
                                                : null;
    }

    public void setLoading(boolean loading) {}

    /**
     * Declares no methods: a set instance only switches the layout, and at the entrance it must be
     * a WalletItemClickListener.
     */
    public interface OnEntranceClickListener {
    }
}
