/*
 * Binds a list of FeatureInfo rows into RecyclerView items, each showing an icon, a title and a
 * description. onCreateViewHolder inflates item_feature and captures the parent's Context, which
 * onBindViewHolder later uses to resolve text colors; the channel given to the constructor picks
 * one color pair for every row.
 */
package com.obnevio.paywall.dialog;

import app.text.CommonUtils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.lightnote.R;
import com.obnevio.paywall.model.FeatureInfo;

import java.util.ArrayList;

public class FeatureAdapter extends RecyclerView.Adapter {
    private ArrayList<FeatureInfo> items = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime and read on every bind to choose the title and description
     * colors.
     */
    private FeatureInfo.FeatureChannel type;
    /**
     * Filled in onCreateViewHolder; RecyclerView creates a holder before it binds one, so this is
     * set before onBindViewHolder reads it.
     */
    private Context context;

    public FeatureAdapter(FeatureInfo.FeatureChannel type, ArrayList<FeatureInfo> items) {
        // Keeps a reference to the caller's list, replacing the empty default, so changes the
        // caller makes to that list are what later binds see.
        this.items = items;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        FeatureHolder viewHolder1 = (FeatureHolder) viewHolder;
        final FeatureInfo info = this.items.get(i);
        // getUrl is used as a drawable resource id here, not loaded as a remote address.
        viewHolder1.logoView.setImageResource(info.getUrl());
        int titleColor = 0;
        int descColor = 0;
        // A channel other than PEANUT or AI leaves both colors at 0.
        switch (type) {
            case PEANUT:
                titleColor = ContextCompat.getColor(context, R.color.yxcommon_day_ff333333_7);
                descColor = ContextCompat.getColor(context, R.color.yxcommon_day_a6a6a6);
                break;
            case AI:
                titleColor = ContextCompat.getColor(context, R.color.yxcommon_day_333333);
                descColor = Color.parseColor("#ff6e6e6e");
                break;
        }
        viewHolder1.titleView.setTextColor(titleColor);
        viewHolder1.descView.setTextColor(descColor);
        viewHolder1.titleView.setText(info.getTitle());
        viewHolder1.descView.setText(info.getDesc());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        return new FeatureHolder(CommonUtils.inflateView(viewGroup, R.layout.item_feature, viewGroup, false));
    }

    /**
     * Looks up the three child views once per inflated row so each bind reuses them.
     */
    public static class FeatureHolder extends RecyclerView.ViewHolder {
        private ImageView logoView;
        private TextView titleView;
        private TextView descView;

        public FeatureHolder(@NonNull View view) {
            super(view);
            logoView = view.findViewById(R.id.iv_logo);
            titleView = view.findViewById(R.id.tv_title);
            descView = view.findViewById(R.id.tv_desc);
        }
    }
}
